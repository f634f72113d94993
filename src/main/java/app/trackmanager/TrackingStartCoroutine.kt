package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * loadTracks runs only after the group is created, back on the caller's context.
 */
suspend fun trackingStartCoroutine( repository: TrackManagerFragment,groupName: String,) {
    withContext(Dispatchers.IO) {
        createTrackGroup(repository,groupName)
    }
    repository.loadTracks()
}

/** The launch block the Java dialog listeners start (their trailing continuation argument is unused). */
class TrackingStartCoroutine(private val fragment: TrackManagerFragment, private val groupName: String, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = trackingStartCoroutine(fragment, groupName)
}
