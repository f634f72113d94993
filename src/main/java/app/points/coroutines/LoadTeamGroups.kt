package app.points.coroutines

import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.points.PointsFragment
import java.io.Serializable

/**
 * Loads all shared group names for a given team.
 */
suspend fun PointsFragment.loadTeamGroups(teamInfo: TeamInfo): Serializable =
    _poiLocalRepo.getGroupNamesByTeam(teamInfo.secId) as Serializable
