/*
 * Deletes one track's database row by its id through the owner fragment's track DAO.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackDto

internal class DeleteTrack(private val owner: TrackManagerFragment, private val track: TrackDto){
    suspend operator fun invoke(){
        val trackDao = owner._database.trackDao()
        trackDao.delete(track.id)
    }
}
