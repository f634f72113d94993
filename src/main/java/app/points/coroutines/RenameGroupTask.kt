/*
 * Renames a group from the fragment's lifecycle coroutine and reports each outcome with a toast.
 * Repository reads and the update run on the IO dispatcher, while toasts, the server push and
 * loadPrivateData run in the coroutine's own context. The steps go in order: reject a name already
 * taken, find the group by its old name, update it through loadGroupPoints, then reload, push and
 * call loadPrivateData.
 */
package app.points.coroutines

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.calvivan.xopoz.ui.points.PointsFragment
import helpers.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger

fun PointsFragment.renameGroup(
    oldGroupName: String,
    newGroupName: String,
    newDescription: String
) {
    lifecycleScope.launch {
        try {
            // Check if new name conflicts with existing groups (except for the same group)
            if (oldGroupName != newGroupName) {
                val localRoot = withContext(Dispatchers.IO) { loadLocalPointsCopy() }
                val existingNames = localRoot.map { it.name }
                // For example, renaming "A" to "B" while a group "B" exists stops here with no
                // update.
                if (existingNames.contains(newGroupName)) {
                    Toast.makeText(
                        requireContext(),
                        "Folder name already exists",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@launch
                }
            }

            // Find the group to edit
            val localRoot = withContext(Dispatchers.IO) { loadLocalPointsAlt() }
            // If several groups share oldGroupName, only the first match is edited.
            val pointToEdit = localRoot.find { it.name == oldGroupName }

            if (pointToEdit == null) {
                Toast.makeText(requireContext(), "Group not found", Toast.LENGTH_SHORT).show()
                return@launch
            }

            // Update the group
            val success =
                withContext(Dispatchers.IO) {
                    loadGroupPoints(this@renameGroup, pointToEdit, newGroupName, newDescription)
                }
            if (success) {
                // Reload the groups and push the updated one
                val refreshed = withContext(Dispatchers.IO) { reloadGroups(this@renameGroup) }
                // The match uses secId rather than name because the name has just changed; a
                // missing match skips the push but loadPrivateData is still called.
                val updatedPoint = refreshed.find { it.secId == pointToEdit.secId }
                if (updatedPoint != null) {
                    _poiLocalRepo.pushGroupUpdate(_apiService, updatedPoint)
                }
                loadPrivateData()
                Toast.makeText(
                    requireContext(),
                    "Group updated successfully",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(requireContext(), "Failed to update group", Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            // Failures from any step, including the push, land here; steps that already succeeded
            // are not undone.
            AppLogger.logger.error("Error updating group properties: $oldGroupName", e)
            ToastHelper.show(this@renameGroup, "Error updating group", Toast.LENGTH_SHORT)
        }
    }
}
