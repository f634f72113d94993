/*
 * Deletes a track group on the IO dispatcher and drops its id from the owner's expanded set. It
 * then reloads tracks and refreshes the activity's track visibility.
 */
package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.TrackGroupDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteTrackGroupAndRefresh (private val owner: TrackManagerFragment, private val group: TrackGroupDto) : suspend (CoroutineScope) -> Unit {
    constructor(owner: TrackManagerFragment, group: TrackGroupDto, completion: Continuation<*>?) : this(owner, group)
    // The launch block the Java listeners start.
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke(){
        withContext(Dispatchers.IO){
            DeleteTrackGroup(owner, group)()
        }
        // The id is cleared before loadTracks, so the rebuilt list holds no expanded state for the
        // deleted group.
        owner.expandedGroupIds.remove(group.id)
        owner.loadTracks()
        (owner.activity as? MainActivity)?.refreshTrackVisibility()
    }
}
