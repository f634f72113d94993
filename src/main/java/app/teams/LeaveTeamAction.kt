/*
 * Leaves a team on the server, then removes every local trace of it: the in-memory map, the cached
 * team list, stored devices and positions, the team key and the location cache. Local cleanup
 * starts only after the API reports success and runs in that order. An exception in any step skips
 * the steps after it and is logged and rethrown by the outer catch.
 */
package app.teams

import api.ApiResult
import api.RemoteApiClient
import com.calvivan.xopoz.ui.teams.TeamsViewModel
import logging.AppLogger

suspend fun TeamsViewModel.leaveTeamAction(teamId: String) {
    try {
        // A teamId that is not in teamDevices returns quietly, without contacting the server or
        // throwing.
        val teamToLeave = teamDevices.keys.find { it.secId == teamId }
            ?: run {
                AppLogger.warn("Team with ID $teamId not found in current team list")
                return
            }

        val apiClient = teamRepository as RemoteApiClient

        when (val result = apiClient.leaveTeam(teamId)) {
            is ApiResult.Success -> {
                if (result.data) {
                    teamDevices.remove(teamToLeave)
                    // Publishes a copy of the map, so observers see the removal.
                    mutableTeams.value = teamDevices.toMap()

                    val cache = teamCacheDao
                    // A missing cache is treated as empty, so an empty list is saved back.
                    val current = cache.loadTeams()?.toMutableList() ?: mutableListOf()
                    current.removeAll { it.secId == teamId }
                    cache.saveTeams(current)

                    AppLogger.debug("Updated TeamInfoCache - removed team $teamId")

                    // Clear all team data from database
                    val teamDeviceDao = database.teamDeviceDao()
                    teamDeviceDao.deleteDevices(teamId)
                    AppLogger.debug("Deleted all devices for team $teamId from database")

                    val teamPozDao = database.teamPozSecDao()
                    teamPozDao.deletePositionsByTeam(teamId)
                    AppLogger.debug("Deleted all positions for team $teamId from database")

                    // Remove crypto key
                    val secureKeyStore = networkMonitor
                    // A false result only skips the log line, and cleanup continues.
                    if (secureKeyStore.removeTeamKey(teamId)) {
                        AppLogger.debug("Removed crypto key for team $teamId")
                    }

                    // Invalidate location cache
                    deviceCacheDao.invalidateTeamLocationCache()
                    AppLogger.debug("Invalidated team location cache after leaving team $teamId")

                    AppLogger.info("Successfully left team: ${teamToLeave.teamName} - all local data cleaned")
                } else {
                    AppLogger.error("API returned false for leaveTeam - team may not have been left")
                    throw RuntimeException("Failed to leave team - API returned false")
                }
            }
            is ApiResult.Failure -> {
                // teamName comes from the entry found above, not from the server reply.
                AppLogger.error("Failed to leave team ${teamToLeave.teamName} via API: ${result.error}")
                throw RuntimeException(result.error)
            }
        }

    } catch (e: Exception) {
        AppLogger.errorWithCause("Error leaving team $teamId", emptyArray(), e)
        throw e
    }
}
