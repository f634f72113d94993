package app.teams

import api.ApiResult
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.teams.TeamsViewModel
import logging.AppLogger

/**
 * Delete an existing team using API
 *
 * @param teamId ID of the team to delete
 * @throws Exception if team deletion fails
 */
suspend fun deleteTeam(viewModel: TeamsViewModel, teamId: String) {
    try {
        // Find team in current list
        var foundTeamInfo: TeamInfo? = null
        // The map is keyed by TeamInfo, so the entry is found by secId to get the exact key object
        // that remove() needs.
        for (teamInfo in viewModel.teamDevices.keys) {
            if (teamInfo.secId == teamId) {
                foundTeamInfo = teamInfo
                break
            }
        }

        val finalTeamInfo = foundTeamInfo
        // An unknown id returns quietly, with no API call and no user check.
        if (finalTeamInfo == null) {
            AppLogger.w("Team with ID $teamId not found in current team list")
            return
        }

        // Check user
        val user = viewModel.currentUser
        if (user == null || user.secId == null) {
            throw IllegalStateException("No current user found")
        }

        // Delete team via API
        val result = viewModel.teamRepository.deleteTeam(teamId)
        if (result !is ApiResult.Success) {
            if (result is ApiResult.Failure) {
                AppLogger.e("Failed to delete team " + finalTeamInfo.teamName + " via API: " + result.message)
                throw RuntimeException(result.message)
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        // A Success carrying false is treated as a failed deletion, so no local data is touched.
        val success = result.data
        if (!success) {
            AppLogger.e("API returned false for deleteTeam - team may not have been deleted")
            throw RuntimeException("Failed to delete team - API returned false")
        }

        // Remove from local cache
        viewModel.teamDevices.remove(finalTeamInfo)

        // Update LiveData
        viewModel.mutableTeams.postValue(viewModel.teamDevices.toMap())

        // Update TeamInfoCache (supprimer l'élément)
        val existingTeams = viewModel.teamCacheDao.loadTeams()
        // A null cache is treated as empty, so an empty list is still saved.
        val updatedTeams: MutableList<TeamInfo> =
            if (existingTeams != null) existingTeams.toMutableList() else ArrayList<TeamInfo>()
        updatedTeams.removeAll { it.secId == teamId }
        viewModel.teamCacheDao.saveTeams(updatedTeams)
        AppLogger.i("Updated TeamInfoCache - removed team $teamId")

        // Delete all team devices from database (cache local)
        val teamDeviceDao = viewModel.database.teamDeviceDao()
        // Local cleanup runs only after the server confirms deletion. If a later step throws, the
        // steps already done are not undone.
        teamDeviceDao.deleteDevices(teamId)
        AppLogger.i("Deleted all devices for team $teamId from database")

        // Delete all team positions from database (cache local)
        val teamPozSecDao = viewModel.database.teamPozSecDao()
        teamPozSecDao.deletePositionsByTeam(teamId)
        AppLogger.i("Deleted all positions for team $teamId from database")

        // Invalider le cache TeamDeviceCache
        viewModel.teamDeviceCache.warmUp()
        AppLogger.i("Invalidated team location cache after deleting team $teamId")

        AppLogger.d("Successfully deleted team: " + finalTeamInfo.teamName + " - all local data cleaned")
    } catch (e: Exception) {
        AppLogger.e("Error deleting team " + teamId, e)
        // Rethrown after logging, including failures of the local cleanup.
        throw e
    }
}
