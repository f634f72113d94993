/*
 * Deletes a point group by name off the main thread, syncs with the API when deletion returns a
 * non-null value, reloads private data and confirms by toast; any exception is logged and toasted
 * instead.
 */
package app.points.coroutines

import android.widget.Toast
import app.util.AppLogger
import app.util.ToastHelper
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PointsFragment.deleteFolderCoroutine(
    pointsToDelete: List<*>,
    folderName: String
) {
    try {
        // The toast's count is simply the size of the list passed in.
        val deletedCount = pointsToDelete.size

        val deletedFolderId = withContext(Dispatchers.IO) {
            getFolderNameCoroutine(folderName)
        }

        if (deletedFolderId != null) {
            _poiLocalRepo.syncGroup(_apiService, deletedFolderId)
        }

        loadPrivateData()

        Toast.makeText(
            requireContext(),
            "Folder deleted with $deletedCount points",
            Toast.LENGTH_SHORT
        ).show()

    } catch (e: Exception) {
        AppLogger.error(
            "Error deleting folder: $folderName",
            e
        )
        ToastHelper.showToast(this, "Error deleting folder", Toast.LENGTH_SHORT)
    }
}
