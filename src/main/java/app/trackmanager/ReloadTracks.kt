package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

internal suspend fun reloadTracks(fragment: TrackManagerFragment) {
    // Only opens the create-track dialog through the fragment.
    fragment.showCreateTrackDialog()
}

/** The launch block of the Java create-track button listener (its trailing continuation argument is unused). */
class ReloadTracks(private val fragment: TrackManagerFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = reloadTracks(fragment)
}
