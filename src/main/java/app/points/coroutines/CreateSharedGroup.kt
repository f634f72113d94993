package app.points.coroutines

import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.points.PointsFragment

/**
 * Inserts a new shared group for the given team into the local POI repository.
 */
suspend fun PointsFragment.createSharedGroup(teamInfo: TeamInfo, groupName: String, color: String): Boolean =
    _poiLocalRepo.createSharedGroup(groupName, teamInfo.secId, color)
