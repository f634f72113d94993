/*
 * Shows an edit dialog for one point. It reads all groups on the IO dispatcher, then fills a group
 * spinner and the text fields from the point. On save it checks the input and launches
 * updatePointTask in the fragment's lifecycle scope before closing the dialog. Views are touched
 * after the IO read, back in the caller's context, so the caller should be on the main thread.
 */
package app.points.coroutines

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.logging.AppLogger
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION")
suspend fun editPointDialog(
    f: PointsFragment,
    poi: Poi
) {
    try {
        val dialogView = LayoutInflater.from(f.requireContext()).inflate(R.layout.dialog_edit_point, null)
        val groupSpinner = dialogView.findViewById<Spinner>(R.id.group_name_spinner)
        val pointTitleEditText = dialogView.findViewById<EditText>(R.id.point_title_edit)
        val pointContentEditText = dialogView.findViewById<EditText>(R.id.point_content_edit)
        val radiusEditText = dialogView.findViewById<EditText>(R.id.point_radius_edit)
        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialog_title)
        val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
        val saveButton = dialogView.findViewById<Button>(R.id.save_button)
        dialogTitle.text = "Edit Point"
        val groups = withContext(Dispatchers.IO) { f._poiLocalRepo.getAllGroups() } // корутина чтения
        // Duplicate group names collapse and the names are sorted, so groups B, A, B give the
        // spinner list [A, B].
        val groupNamesSet = groups.map { it.name }.toSortedSet()
        val groupNamesList = groupNamesSet.toList()
        val groupAdapter = ArrayAdapter(
            f.requireContext(),
            android.R.layout.simple_spinner_item,
            groupNamesList
        )
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        groupSpinner.adapter = groupAdapter
        val currentGroup = f.findFolderForPoint(poi.secId)
        // indexOf returns -1 when the current group is null or not in the list, and the spinner
        // then keeps its default selection.
        val index = groupNamesList.indexOf(currentGroup)
        if (index >= 0) groupSpinner.setSelection(index)
        pointTitleEditText.setText(poi.name)
        pointContentEditText.setText(poi.description)
        radiusEditText.setText(poi.radius.toString())
        val dialog = AlertDialog.Builder(f.requireContext())
            .setView(dialogView)
            .create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        cancelButton.setOnClickListener { dialog.dismiss() }
        saveButton.setOnClickListener {
            val name = pointTitleEditText.text.toString().trim()
            val desc = pointContentEditText.text.toString().trim()
            val radiusStr = radiusEditText.text.toString().trim()
            // With no groups, selectedItem is null and Save silently does nothing.
            val selectedGroup = groupSpinner.selectedItem as? String ?: return@setOnClickListener
            if (name.isEmpty()) {
                pointTitleEditText.error = "Point title required"
                return@setOnClickListener
            }
            // An empty or non-numeric entry such as "abc" keeps the point's current radius, while
            // "25" becomes 25.
            val radius = radiusStr.toIntOrNull() ?: poi.radius // fallback
            // The update runs in the fragment's scope, so it is not tied to the dialog, and
            // dismiss does not wait for it.
            f.lifecycleScope.launch {
                updatePointTask(poi, name, desc, radius, f, selectedGroup)
            }
            dialog.dismiss()
        }
        dialog.show()
    } catch (e: Exception) {
        // Only failures while building or showing the dialog land here, not ones raised later in
        // the click handlers.
        AppLogger.e("Error showing edit point dialog", arrayOf(), e)
    }
}
