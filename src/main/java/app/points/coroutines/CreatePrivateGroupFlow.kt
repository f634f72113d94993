package app.points.coroutines

import android.widget.Toast
import app.core.AppLogger
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Full flow for creating a new private POI group:
 *  - Validate name uniqueness
 *  - Persist
 *  - Push the new group to the API service
 *  - Reload private data
 */
suspend fun PointsFragment.createPrivateGroupFlow(
    groupName: String,
    color: String
) {
    // Failures anywhere in this block, including pushGroup and loadPrivateData, are logged and
    // shown as one toast rather than rethrown.
    try {
        val existingGroups = withContext(Dispatchers.IO) {
            _poiLocalRepo.getAllGroups()
        }

        // Exact, case-sensitive match against every group the repository returns, with no
        // filtering by group type.
        if (existingGroups.map { it.name }.contains(groupName)) {
            Toast.makeText(requireContext(), "Group name already exists", Toast.LENGTH_SHORT).show()
            return
        }

        AppLogger.logger.info("PointsFragment: Attempting to create new private group '$groupName' with color '$color'")

        val success = withContext(Dispatchers.IO) {
            _poiLocalRepo.insertGroup(groupName, color)
        }
        if (!success) {
            AppLogger.logger.warn("PointsFragment: Failed to create private group '$groupName'")
            Toast.makeText(requireContext(), "Failed to create private group", Toast.LENGTH_SHORT).show()
            return
        }

        AppLogger.logger.debug("PointsFragment: Successfully created new private group '$groupName'")

        // Fetch newly inserted group to push it to the API service
        val newGroup = withContext(Dispatchers.IO) { _poiLocalRepo.getAllGroups() }
            .find { it.name == groupName }
        // The group is looked up by name because insertGroup returns only a Boolean; if nothing
        // matches, nothing is pushed and success is still reported.
        newGroup?.let { _poiLocalRepo.pushGroup(_apiService, it) }

        // Reload private data
        loadPrivateData()

        Toast.makeText(requireContext(), "Private group '$groupName' created", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        AppLogger.logger.error("Error creating private group: $groupName", e)
        Toast.makeText(requireContext(), "Error creating private group", Toast.LENGTH_SHORT).show()
    }
}
