/*
 * Fetches track groups off the main thread and shows a picker listing their names for choosing an
 * import target. When no group exists, it shows a short toast instead.
 */
package app.trackmanager

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import android.app.AlertDialog
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.points.coroutines.ConfirmDialogListener

class ShowImportGroupDialog(private val owner: TrackManagerFragment) : suspend (CoroutineScope) -> Unit {
    constructor(owner: TrackManagerFragment, completion: Continuation<*>?) : this(owner)
    // The launch block the Java listeners start.
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke(){
        val groups = withContext(Dispatchers.IO) {
            FetchTrackGroupsForImport(owner)()
        }
        // With no groups there is nothing to pick, so the method returns without building a
        // dialog.
        if(groups.isEmpty()){
            Toast.makeText(owner.requireContext(), "Create a group first before importing", Toast.LENGTH_SHORT).show()
            return
        }
        // The names keep the order of groups, so dialog position i matches groups[i] in the same
        // list handed to the listener.
        val names = groups.map { it.name }.toTypedArray()
        AlertDialog.Builder(owner.requireContext())
            .setTitle("Import into group")
            .setItems(names, ConfirmDialogListener(owner, 5, groups))
            .setNegativeButton("Cancel", null)
            .show()
    }
}
