/*
 * Shows a dialog for editing a point that sits in a team's shared group, and saves the edits
 * locally and to the server. It loads the local point tree on the IO dispatcher, finds the group
 * holding the point by secId, and stops with a toast if that group has no team id. The spinner
 * lists that team's shared groups with the current one preselected. On save, the input is checked
 * first; then a coroutine in the fragment's lifecycle scope moves the point if the chosen group
 * differs, updates and pushes the point, and refreshes the fragment.
 */
package app.points.coroutines

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.log.AppLogger
import app.toast.ToastHelper
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * After the IO load it touches views and builds the dialog, so the caller must resume on the main
 * thread.
 */
suspend fun editSharedPointDialogCoroutine(fragment: PointsFragment, point: Poi) {
    try {
        // The parent is null because AlertDialog supplies the container through setView.
        val dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.fragment_shared_point, null)

        val spinnerGroup = dialogView.findViewById<Spinner>(R.id.spinnerGroup)
        val etName = dialogView.findViewById<EditText>(R.id.editTextName)
        val etDescription = dialogView.findViewById<EditText>(R.id.editTextDescription)
        val etRadius = dialogView.findViewById<EditText>(R.id.editTextRadius)
        val tvTitleText = dialogView.findViewById<TextView>(R.id.textViewTitle)
        val btnCancel = dialogView.findViewById<Button>(R.id.buttonCancel)
        val btnSave = dialogView.findViewById<Button>(R.id.buttonSave)

        tvTitleText.text = "Edit Shared Point"

        // Get all groups
        val rootFolder = withContext(Dispatchers.IO) {
            localPoiListLoader(fragment)
        }
        // Takes the first group holding a point with the same secId, or null if no group holds it.
        val currentGroup = rootFolder.groups.find { group ->
            group.points.any { it.secId == point.secId }
        }
        val teamSecId = currentGroup?.teamSecId
        // A null or empty team id returns before the dialog is built, so no shared groups are
        // listed.
        if (teamSecId.isNullOrEmpty()) {
            Toast.makeText(
                fragment.requireContext(),
                "Unable to determine team for this point",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Filter shared groups by the team id
        val sharedGroups = rootFolder.getSharedGroupsForTeam(teamSecId)

        // Create adapter for group spinner
        val groupNames = sharedGroups.map { it.name }
        // Spinner positions match indices in sharedGroups because groupNames keeps the same order,
        // and save indexes back into sharedGroups by position.
        val adapter = ArrayAdapter(
            fragment.requireContext(),
            android.R.layout.simple_spinner_item,
            groupNames
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerGroup.adapter = adapter

        // Pre-fill current values
        // Preselection is by secId, as the save's move check is. If the current group is not
        // among the team's shared groups, the spinner keeps its default position.
        val currentGroupIndex = sharedGroups.indexOfFirst { it.secId == currentGroup?.secId }
        if (currentGroupIndex >= 0) {
            spinnerGroup.setSelection(currentGroupIndex)
        }
        etName.setText(point.name)
        etDescription.setText(point.description)
        // The radius is shown as its decimal string and parsed back to an Int on save.
        etRadius.setText(point.radius.toString())

        val dialog = AlertDialog.Builder(fragment.requireContext())
            .setView(dialogView)
            .create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        // The checks run in order: name, radius present, radius numeric and at least 10, then
        // group. The first failure stops the save with the dialog still open; for example, "9"
        // parses to 9 and fails, and "abc" gives null and shows the same message.
        btnSave.setOnClickListener {
            val name = etName.text.toString().trim()
            val description = etDescription.text.toString().trim()
            val radiusStr = etRadius.text.toString().trim()
            val selectedGroupIndex = spinnerGroup.selectedItemPosition

            if (name.isEmpty()) {
                etName.error = "Name is required"
                return@setOnClickListener
            }

            if (radiusStr.isEmpty()) {
                etRadius.error = "Radius is required"
                return@setOnClickListener
            }

            val radius = radiusStr.toIntOrNull()
            if (radius == null || radius < 10) {
                etRadius.error = "Radius must be at least 10 meters"
                return@setOnClickListener
            }

            // Covers an empty shared group list, where the spinner reports position -1.
            if (selectedGroupIndex < 0 || selectedGroupIndex >= sharedGroups.size) {
                Toast.makeText(fragment.requireContext(), "Please select a group", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            val selectedGroup = sharedGroups[selectedGroupIndex]

            // The work is tied to the fragment's lifecycle scope rather than to the dialog.
            fragment.lifecycleScope.launch { try {
                // A group change is detected by secId, so picking a different group with the same
                // name still moves the point.
                if (selectedGroup.secId != currentGroup?.secId) {
                    // Move to a different group
                    val movedTo = fragment._poiLocalRepo.movePoiToFolder(
                        poiId = point.secId,
                        oldFolderSecId = currentGroup?.secId,
                        newFolderSecId = selectedGroup.secId,
                        teamSecId = selectedGroup.teamSecId
                    )

                    // Update the moved point
                    val updatedPoi = point.copy(
                        name = name,
                        description = description,
                        radius = radius
                    )
                    // The local update comes before the server push, and both get the same copy.
                    // That copy keeps every field of the original point except name, description
                    // and radius.
                    fragment._poiLocalRepo.updatePoi(updatedPoi)
                    fragment._poiLocalRepo.pushPoiUpdate(fragment._apiService, updatedPoi)
                    if (movedTo != null) fragment._poiLocalRepo.pushPoiToFolder(fragment._apiService, point.secId, movedTo)
                } else {
                    // Update in the same group
                    val updatedPoi = point.copy(
                        name = name,
                        description = description,
                        radius = radius
                    )
                    fragment._poiLocalRepo.updatePoi(updatedPoi)
                    fragment._poiLocalRepo.pushPoiUpdate(fragment._apiService, updatedPoi)
                }

                // The dialog is dismissed only after every call succeeds. Any exception shows a
                // toast instead and keeps the entered values for another try.
                ToastHelper.show(fragment, "Shared point updated", Toast.LENGTH_SHORT)
                dialog.dismiss()
                fragment.refreshFragment()
            } catch (e: Exception) {
                Toast.makeText(fragment.requireContext(), "Error updating point: ${e.message}", Toast.LENGTH_SHORT)
                    .show()
            } }
        }

        dialog.show()
    } catch (e: Exception) {
        // Errors while setting up are only logged, so no dialog appears.
        AppLogger.logger.error("Error showing edit shared point dialog", e)
    }
}
