/*
 * Joins a team through the remote API and refreshes local team state once the server accepts. The
 * repository is cast to RemoteApiClient, so any other implementation throws before a request is
 * sent. A false result or an ApiResult.Failure becomes an exception, which the outer catch logs a
 * second time and rethrows to the caller.
 */
package app.teams

import api.ApiResult
import api.RemoteApiClient
import com.calvivan.xopoz.ui.teams.TeamsViewModel
import logging.AppLogger

suspend fun TeamsViewModel.joinTeamAction(teamId: String, challenge: String) {
    try {
        AppLogger.debug("TeamsViewModel: Joining team '$teamId' with challenge: ${challenge.take(16)}...")

        val apiClient = teamRepository as RemoteApiClient

        when (val result = apiClient.joinTeam(teamId, challenge)) {
            is ApiResult.Success -> {
                // The location cache is cleared before refreshTeams runs.
                if (result.data) {
                    deviceCacheDao.invalidateTeamLocationCache()
                    refreshTeams()
                } else {
                    AppLogger.warn("Join team API returned false for teamId: $teamId")
                    throw Exception("Failed to join team - access denied")
                }
            }
            is ApiResult.Failure -> {
                AppLogger.error("Failed to join team '$teamId' via API: ${result.error}")
                throw RuntimeException(result.error)
            }
        }

        AppLogger.info("Successfully joined team (ID: $teamId)")

    } catch (e: Exception) {
        AppLogger.errorWithCause("Error joining team '$teamId'", emptyArray(), e)
        throw e
    }
}
