/*
 * Sends updated team info to the server and only logs the outcome. A Failure is not thrown, so
 * callers get no signal that the push failed.
 */
package app.teams

import api.ApiResult
import api.RemoteApiClient
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.teams.TeamsViewModel
import logging.AppLogger

suspend fun TeamsViewModel.pushTeamUpdateAction(teamId: String, teamInfo: TeamInfo, teamName: String) {
    when (val result = (teamRepository as RemoteApiClient).updateTeam(teamId, teamInfo)) {
        is ApiResult.Success -> {
            AppLogger.info("Team update pushed to server: $teamName")
        }
        is ApiResult.Failure -> {
            AppLogger.warn("Team update push failed (will sync later): ${result.error}")
        }
    }
}
