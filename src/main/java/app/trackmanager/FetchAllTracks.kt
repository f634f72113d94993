/*
 * Returns the list from the track DAO's getAll without switching dispatcher, so the caller picks
 * the thread.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackDto

internal class FetchAllTracks(private val owner: TrackManagerFragment){
    suspend operator fun invoke() : List<TrackDto>{
        val trackDao = owner._database.trackDao()  
        return trackDao.getAll()
    }
}
