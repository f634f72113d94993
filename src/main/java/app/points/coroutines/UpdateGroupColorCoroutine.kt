/*
 * Sets a group's color by name: looks it up among local groups reloaded on the IO dispatcher,
 * passes the color to renameGroup, and on success reloads groups, pushes the matching one to the
 * API and refreshes private data. Every branch ends in a toast message; exceptions are logged.
 */
package app.points.coroutines

import android.widget.Toast
import app.util.AppLogger
import app.util.ToastHelper
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PointsFragment.updateGroupColorCoroutine(groupName: String, color: String) {
    try {
        val groups = withContext(Dispatchers.IO) { reloadLocalGroups() }
        // Exact name match; if several groups share the name, the first wins.
        val group   = groups.firstOrNull { it.name == groupName }

        if (group == null) {
            Toast.makeText(
                requireContext(),
                "Group not found",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val success = withContext(Dispatchers.IO) {
            renameGroup(group, color)
        }

        if (success) {
            val updatedGroups = withContext(Dispatchers.IO) {
                loadLocalPoints()
            }

            // Re-found by secId in the fresh list so the freshly loaded copy is pushed; if absent,
            // nothing is pushed.
            updatedGroups.firstOrNull { it.secId == group.secId }?.let {
                _poiLocalRepo.pushGroupUpdate(_apiService, it)
            }

            loadPrivateData()

            Toast.makeText(
                requireContext(),
                "Group color updated",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                requireContext(),
                "Failed to update group color",
                Toast.LENGTH_SHORT
            ).show()
        }

    } catch (e: Exception) {
        AppLogger.error(
            "Error updating group color: $groupName",
            e
        )
        ToastHelper.showToast(this, "Error updating group color", Toast.LENGTH_SHORT)
    }
}
