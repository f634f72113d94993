/*
 * Deletes a track on the IO dispatcher, then reloads the owner's track list and asks the hosting
 * activity to refresh track visibility.
 */
package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.TrackDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteTrackAndRefresh (private val owner: TrackManagerFragment, private val track: TrackDto) : suspend (CoroutineScope) -> Unit {
    constructor(owner: TrackManagerFragment, track: TrackDto, completion: Continuation<*>?) : this(owner, track)
    // The launch block the Java listeners start.
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke(){
        withContext(Dispatchers.IO){
            DeleteTrack(owner, track)()
        }
        // This runs only after the IO delete has returned, so the reload sees the row gone. The
        // cast skips the refresh when the activity is not a MainActivity.
        owner.loadTracks()
        (owner.activity as? MainActivity)?.refreshTrackVisibility()
    }
}
