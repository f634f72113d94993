package app.trackmanager

import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.TrackDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteTrackAndRefresh (private val owner: TrackManagerFragment, private val track: TrackDto){
    suspend operator fun invoke(){
        // The UI steps below wait for this to finish.
        withContext(Dispatchers.IO){
            DeleteTrack(owner, track)()
        }
        // The map refresh is skipped when the host is not a MainActivity or is detached.
        owner.loadTracks()
        (owner.activity as? MainActivity)?.refreshTrackVisibility()
    }
}
