/*
 * Shows the same group picker for a given URI. Groups load on IO, and an empty list gives a toast;
 * otherwise a dialog lists the group names.
 */
package app.trackmanager

import android.app.AlertDialog
import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.points.coroutines.TrackGroupDialogListener

internal class ShowImportGroupDialogForUri(private val owner: TrackManagerFragment, private val uri: Uri){
    suspend operator fun invoke(){
        val groups = withContext(Dispatchers.IO) {
            FetchTrackGroupsForImportUri(owner)()
        }
        if(groups.isEmpty()){
            Toast.makeText(owner.requireContext(), "Create a group first before importing", Toast.LENGTH_SHORT).show()
            return
        }
        val names = groups.map { it.name }.toTypedArray()
        // requireContext throws if the fragment has been detached by the time the IO fetch
        // returns. The Cancel button only dismisses the dialog.
        AlertDialog.Builder(owner.requireContext())
            .setTitle("Import into group")
            .setItems(names, TrackGroupDialogListener(owner, uri, groups, 2))
            .setNegativeButton("Cancel", null)
            .show()
    }
}
