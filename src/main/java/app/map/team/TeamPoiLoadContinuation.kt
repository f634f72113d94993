/*
 * Looks up the POI group names stored for a team, using its secId.
 */
package app.map.team

import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment

suspend fun MapFragment.loadTeamPois(team: TeamInfo) = _poiLocalRepo.getGroupNamesByTeam(team.secId)
