/*
 * Builds and shows an edit dialog for a group. It inflates the layout, pre-fills the current name,
 * loads the groups on Dispatchers.IO to preselect the current color in the spinner, and then wires
 * the confirm and cancel buttons. The confirm listener receives the input views, the original name
 * and color, the fragment and the dialog. Errors while building the dialog are only logged and are
 * not shown to the user.
 */
package app.points.coroutines

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.adapter.ColorSpinnerAdapter
import app.core.ColorPalette
import app.core.AppLogger
import com.calvivan.xopoz.R
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows a dialog to rename the group.
 *
 * @param currentName the current name of the group
 */
suspend fun PointsFragment.renameGroupDialog(currentName: String) {
    try {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_points_group, null)
        val folderNameInput = dialogView.findViewById<EditText>(R.id.folderNameInput)
        val colorSpinner = dialogView.findViewById<Spinner>(R.id.folderColorSpinner)
        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialogTitle)
        val confirmButton = dialogView.findViewById<Button>(R.id.btnEdit)
        val cancelButton = dialogView.findViewById<Button>(R.id.btnCancel)

        dialogTitle.text = "Edit Group"
        folderNameInput.setText(currentName)
        // Selecting the whole name lets the first keystroke replace it.
        folderNameInput.selectAll()

        val colorAdapter = ColorSpinnerAdapter(requireContext())
        colorSpinner.adapter = colorAdapter

        // Load current color
        val allGroups = withContext(Dispatchers.IO) {
            loadLocalGroups()
        }
        // The match is by name only, so if two groups share the name, the first in the list
        // supplies the color; with no match, the palette default is used.
        val currentColor = allGroups.find { it.name == currentName }?.htmlColor ?: ColorPalette.defaultHex
        colorSpinner.setSelection(colorAdapter.indexOfColor(currentColor))

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        confirmButton.setOnClickListener(DialogClickListener(folderNameInput, colorAdapter, colorSpinner, currentName, currentColor, this@renameGroupDialog, dialog))
        cancelButton.setOnClickListener(DialogDismissListener(dialog, 5))

        dialog.show()
    } catch (e: Exception) {
        AppLogger.logger.error("Error showing rename folder dialog", e)
    }
}
