package app.teams

import api.ApiResult
import com.calvivan.xopoz.ui.teams.TeamsViewModel
import logging.AppLogger

/**
 * Create a new team using API
 *
 * @param teamName Name of the team to create
 * @throws Exception if team creation fails
 */
suspend fun createTeam(viewModel: TeamsViewModel, teamName: String) {
    try {
        // Check user
        val user = viewModel.currentUser
        // Checked before any API call, so no team is created without a user that has a secId.
        if (user == null || user.secId == null) {
            throw IllegalStateException("No current user found")
        }

        AppLogger.i("TeamsViewModel: Creating team '$teamName'")

        // Create team via API
        val result = viewModel.teamRepository.createTeam(teamName)
        // A result that is neither Success nor Failure also throws.
        if (result !is ApiResult.Success) {
            if (result is ApiResult.Failure) {
                AppLogger.e("Failed to create team '" + teamName + "' via API: " + result.message)
                throw RuntimeException(result.message)
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        val teamInfo = result.data

        // Generate team key immediately after team creation
        val teamId = teamInfo.secId
        AppLogger.i("TeamsViewModel: Team created with ID: " + teamId + ", now generating team key")
        // Key and challenge need the server-assigned secId, so they must follow creation. If they
        // fail, the team stays created on the server, and it is never added to the local map or
        // LiveData.
        viewModel.networkMonitor.generateTeamKey(teamId)
        AppLogger.i("TeamsViewModel: Team key generated for team: $teamId")

        // Generate and send challenge to server
        val challenge = viewModel.networkMonitor.generateChallenge(teamId)
        AppLogger.i("TeamsViewModel: Challenge generated for team: " + teamId)

        // Send challenge to server via API
        val challengeResult = viewModel.teamRepository.setTeamChallenge(teamId, challenge)
        if (challengeResult !is ApiResult.Success) {
            if (challengeResult is ApiResult.Failure) {
                AppLogger.e("Failed to set team challenge for '" + teamId + "': " + challengeResult.message)
                throw RuntimeException(challengeResult.message)
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        // A Success carrying false still counts as failure.
        val success = challengeResult.data
        if (!success) {
            throw Exception("Failed to set team challenge - server returned false")
        }

        AppLogger.i("TeamsViewModel: Challenge set successfully for team: $teamId")

        // Update local cache
        viewModel.teamDevices[teamInfo] = emptyList()
        viewModel.teamCacheDao.saveTeams((viewModel.teamCacheDao.loadTeams() ?: emptyList()) + teamInfo)

        // Update display
        viewModel.mutableTeams.postValue(viewModel.teamDevices.toMap())

        // Invalidate team location cache
        viewModel.teamDeviceCache.warmUp()

        AppLogger.d("Successfully created team: '" + teamInfo.teamName + "' with ID: " + teamId + " and challenge set")
    } catch (e: Exception) {
        AppLogger.e("Error creating team '$teamName'", e)
        // Rethrown after logging, so callers see every failure.
        throw e
    }
}
