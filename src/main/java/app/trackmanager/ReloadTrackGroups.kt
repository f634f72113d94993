package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

internal suspend fun reloadTrackGroups(fragment: TrackManagerFragment) {
    // Only opens the export dialog through the fragment.
    fragment.showExportDialog()
}

/** The launch block of the Java export button listener (its trailing continuation argument is unused). */
class ReloadTrackGroups(private val fragment: TrackManagerFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = reloadTrackGroups(fragment)
}
