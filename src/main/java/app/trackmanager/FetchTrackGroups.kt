/*
 * Loads the list from the group DAO's getAll without changing the caller's dispatcher.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackGroupDto

internal class FetchTrackGroups(private val owner: TrackManagerFragment){
    suspend operator fun invoke() : List<TrackGroupDto>{
        val groupDao = owner._database.trackGroupDao()
        return groupDao.getAll()
    }
}
