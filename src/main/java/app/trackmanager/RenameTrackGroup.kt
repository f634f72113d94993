/*
 * Stores a new name for one track group, matched by id, through the group DAO, passing the name
 * unchanged.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackGroupDto

internal class RenameTrackGroup(private val owner: TrackManagerFragment, private val group: TrackGroupDto, private val name: String){
    suspend operator fun invoke(){
        val groupDao = owner._database.trackGroupDao()
        groupDao.updateName(group.id, name)
    }
}
