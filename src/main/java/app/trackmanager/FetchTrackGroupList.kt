/*
 * Returns the group DAO's getAll list on whatever dispatcher the caller is already using.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackGroupDto

internal class FetchTrackGroupList(private val owner: TrackManagerFragment){
    suspend operator fun invoke(): List<TrackGroupDto>{
        val groupDao = owner._database.trackGroupDao()  
        return groupDao.getAll()
    }
}
