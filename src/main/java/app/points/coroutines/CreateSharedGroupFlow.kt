/*
 * Creates a shared POI group for a team. It checks the team's existing group names, inserts
 * through createSharedGroup on Dispatchers.IO, re-reads all groups to find the new row and pushes
 * it to the API service, then reloads shared data. Each failure path shows a Toast and returns
 * early, and any thrown exception is logged and reported with a Toast.
 */
package app.points.coroutines

import android.widget.Toast
import app.core.AppLogger
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PointsFragment.createSharedGroupFlow(
    teamInfo: TeamInfo,
    groupName: String,
    color: String
) {
    try {
        val existingGroupNames = withContext(Dispatchers.IO) {
            loadTeamGroups(teamInfo)
        }
        // loadTeamGroups is typed Serializable, so the cast to List<*> is what makes contains
        // usable; a result that is not a List throws here and lands in the catch block.
        if ((existingGroupNames as List<*>).contains(groupName)) {
            Toast.makeText(
                requireContext(),
                "Group name already exists for team '${teamInfo.teamName}'",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        AppLogger.logger.info("PointsFragment: Attempting to create new shared group '$groupName' for team '${teamInfo.teamName}' with color '$color'")

        val success = withContext(Dispatchers.IO) {
            createSharedGroup(teamInfo, groupName, color)
        }

        if (!success) {
            AppLogger.logger.warn("PointsFragment: Failed to create shared group '$groupName' for team '${teamInfo.teamName}'")
            Toast.makeText(
                requireContext(),
                "Failed to create shared group",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        AppLogger.logger.debug("PointsFragment: Successfully created new shared group '$groupName' for team '${teamInfo.teamName}'")

        // Find the newly created group and push it to the API service
        val allGroups = withContext(Dispatchers.IO) { refreshLocalGroups() }
        // Matched by name among this team's shared groups, as a private group or another team's
        // may have the same name.
        val newGroup = allGroups.find { it.name == groupName && !it.isPrivate && it.teamSecId == teamInfo.secId }
        // If no matching group is found, the push is skipped and the flow still reports success
        // and reloads.
        newGroup?.let { _poiLocalRepo.pushGroup(_apiService, it) }

        Toast.makeText(
            requireContext(),
            "Shared group '$groupName' created for team '${teamInfo.teamName}'",
            Toast.LENGTH_LONG
        ).show()

        // Runs after the success Toast, so the message appears even if this reload throws; in that
        // case the error Toast follows it.
        loadSharedData()
    } catch (e: Exception) {
        AppLogger.logger.error("Error creating shared group: $groupName for team: ${teamInfo.teamName}", e)
        Toast.makeText(requireContext(), "Error creating shared group", Toast.LENGTH_SHORT).show()
    }
}
