package app.trackmanager

import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.TrackDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun toggleTrackVisibilityAndRefresh(fragment: TrackManagerFragment, track: TrackDto, visible: Boolean) {
    // The write finishes on IO before the refresh, so the refresh reads the new flag.
    withContext(Dispatchers.IO) {
        setTrackVisibility(fragment, track, visible)
    }
    (fragment.activity as? MainActivity)?.refreshTrackVisibility()
}
