/*
 * Deletes one track group's database row by id through the owner fragment's group DAO.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackGroupDto

internal class DeleteTrackGroup(private val owner: TrackManagerFragment, private val group: TrackGroupDto){
    suspend operator fun invoke(){
        val groupDao = owner._database.trackGroupDao()
        groupDao.delete(group.id)
    }
}
