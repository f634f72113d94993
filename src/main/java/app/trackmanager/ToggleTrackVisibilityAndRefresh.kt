/*
 * Saves a track's visibility flag on the IO dispatcher, then asks the host MainActivity to refresh
 * which tracks it shows. The class wraps this as the block the Java check box listener launches.
 */
package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.TrackDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun toggleTrackVisibilityAndRefresh(fragment: TrackManagerFragment, track: TrackDto, visible: Boolean) {
    withContext(Dispatchers.IO) {
        setTrackVisibility(fragment, track, visible)
    }
    (fragment.activity as? MainActivity)?.refreshTrackVisibility()
}

/** The launch block of the Java visibility check box listener (its trailing continuation argument is unused). */
class ToggleTrackVisibilityAndRefresh(private val fragment: TrackManagerFragment, private val track: TrackDto, private val visible: Boolean, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = toggleTrackVisibilityAndRefresh(fragment, track, visible)
}
