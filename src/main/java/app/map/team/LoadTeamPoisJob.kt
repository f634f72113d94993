package app.map.team

import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment

/**
 * Load the names of the POI groups of [team] from the local POI repository.
 */
suspend fun loadTeamPoisJob(
    fragment: MapFragment,
    team: TeamInfo
): List<String> = fragment._poiLocalRepo.getGroupNamesByTeam(team.secId)
