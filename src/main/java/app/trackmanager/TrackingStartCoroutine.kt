package app.trackmanager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * loadTracks runs only after the group is created, back on the caller's context.
 */
suspend fun trackingStartCoroutine( repository: TrackManagerFragment,groupName: String,) {
    withContext(Dispatchers.IO) {
        CreateTrackGroup(repository,groupName)
    }
    repository.loadTracks()
}
