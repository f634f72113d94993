package app.trackmanager

import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.TrackDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the new display settings off the main thread, then refreshes the list and the map.
 */
internal suspend fun TrackManagerFragment.updateTrackStyle(track: TrackDto, color: String, colorAlphaPercent: Int, style: Byte, width: Float, styleName: String) {
    withContext(Dispatchers.IO) {
        database.trackDao().updateDisplaySettings(track.id, color, colorAlphaPercent, style, width, styleName)
    }
    // Runs only after the write has finished, so the reloaded list and map show the new style.
    loadTracks()
    (activity as? MainActivity)?.refreshTrackVisibility()
}
