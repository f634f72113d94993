/*
 * Renames a track group on the IO dispatcher, then reloads the owner's track list so the new name
 * shows. Unlike the delete blocks, it does not refresh the activity's visibility.
 */
package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import com.calvivan.xopoz.dto.TrackGroupDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RenameTrackGroupAndRefresh(private val owner: TrackManagerFragment, private val group: TrackGroupDto, private val name: String) : suspend (CoroutineScope) -> Unit {
    /**
     * The completion argument is ignored, so this builds the same block as the primary
     * constructor.
     */
    constructor(owner: TrackManagerFragment, group: TrackGroupDto, name: String, completion: Continuation<*>?) : this(owner, group, name)
    // The launch block the Java listeners start.
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke(){
        withContext(Dispatchers.IO){
            RenameTrackGroup(owner, group, name)()
        }
        owner.loadTracks()
    }
}
