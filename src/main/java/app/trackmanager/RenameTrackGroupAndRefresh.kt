package app.trackmanager

import com.calvivan.xopoz.dto.TrackGroupDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RenameTrackGroupAndRefresh(private val owner: TrackManagerFragment, private val group: TrackGroupDto, private val name: String){
    suspend operator fun invoke(){
        // The reload waits for the rename to complete on IO.
        withContext(Dispatchers.IO){
            RenameTrackGroup(owner, group, name)()
        }
        // Only the list is reloaded. refreshTrackVisibility is not called here.
        owner.loadTracks()
    }
}
