/*
 * Saves a track's display settings, then refreshes the list and the map. TrackStyleUpdate wraps
 * that call as a suspend function of a CoroutineScope, so it can be passed where a launch block is
 * expected.
 */
package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.TrackDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The write finishes on the IO dispatcher before loadTracks reads, so the rebuilt list shows the
 * new settings.
 */
internal suspend fun TrackManagerFragment.updateTrackStyle(track: TrackDto, color: String, colorAlphaPercent: Int, style: Byte, width: Float, styleName: String) {
    withContext(Dispatchers.IO) {
        database.trackDao().updateDisplaySettings(track.id, color, colorAlphaPercent, style, width, styleName)
    }
    loadTracks()
    (activity as? MainActivity)?.refreshTrackVisibility()
}

/** The launch block of the Java edit-track dialog (its trailing continuation argument is unused). */
class TrackStyleUpdate(
    private val fragment: TrackManagerFragment, private val track: TrackDto, private val name: String, private val color: Int,
    private val opacity: Byte, private val thickness: Float, private val lineStyle: String, completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Passes the constructor fields in their given order and does not use the scope argument.
     */
    override suspend fun invoke(scope: CoroutineScope) = fragment.updateTrackStyle(track, name, color, opacity, thickness, lineStyle)
}
