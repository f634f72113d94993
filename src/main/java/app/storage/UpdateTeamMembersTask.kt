/*
 * Prunes a team's cached data down to the given device ids: device rows, cached positions and
 * geofence rules for devices no longer listed.
 */
package app.storage

import app.logging.AppLogger.logger
import com.calvivan.xopoz.dto.ITeamDeviceDao
import com.calvivan.xopoz.dto.ITeamPozSecDao

class UpdateTeamMembersTask(
    private val deviceDao: ITeamDeviceDao,
    private val teamId: String,
    private val deviceIds: ArrayList<String>,
    private val positionDao: ITeamPozSecDao,
    private val repository: SyncRepository
) {
    suspend fun run(): Pair<Int, Int> {
        val checkedDeviceIds = deviceDao.keepDevices(teamId, deviceIds)
        val deletedCachedPositions = positionDao.keepPositionsByTeam(teamId, deviceIds)

        // Delete geofence rules that refer to devices which left the team.
        val deletedRules = repository.database.geoFenceRequestDao()
            .deleteRulesForDepartedDevices(teamId, deviceIds)
        if (deletedRules > 0) {
            logger.debug("UpdateTeamMembers team=[$teamId]: pruned $deletedRules geofence rule(s) for departed device(s)")
        }

        // The number of deleted rules is only logged and is not returned; first holds keepDevices'
        // count, second keepPositionsByTeam's.
        return Pair(checkedDeviceIds, deletedCachedPositions)
    }
}
