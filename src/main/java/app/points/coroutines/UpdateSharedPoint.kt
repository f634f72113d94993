package app.points.coroutines

import android.widget.Toast
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateSharedPoint(poi: Poi, name: String, description: String, radius: Int, newFolderName: String, oldFolderName: String, f: PointsFragment) {
    // обновляем локально
    val updated = poi.copy(name = name, description = description, radius = radius)

    withContext(Dispatchers.IO) {
        f._poiLocalRepo.updatePoi(updated)
    }

    // определяем, изменился ли folder (group)
    var movedFolderItem: String? = null
    // oldFolderName is the folder found when the dialog opened; equal names mean no move.
    if (newFolderName != oldFolderName) {
        // перемещаем локально; null, если перемещение не удалось
        movedFolderItem = withContext(Dispatchers.IO) { f._poiLocalRepo.movePoiToFolder(poi.secId, newFolderName) }
    }

    // These toasts reflect only local results and appear before the server push.
    if (newFolderName != oldFolderName) {
        if (movedFolderItem != null) {
            Toast.makeText(f.requireContext(), "Shared point updated and moved to " + newFolderName, Toast.LENGTH_SHORT).show()
        } else {
            // перемещение не удалось — уведомляем пользователя
            Toast.makeText(f.requireContext(), "Shared point updated but move to group failed", Toast.LENGTH_SHORT).show()
        }
    } else {
        Toast.makeText(f.requireContext(), "Shared point updated", Toast.LENGTH_SHORT).show()
    }

    // Push POI update to server
    f._poiLocalRepo.pushPoiUpdate(f._apiService, updated)
    // If local move succeeded, also push folder placement to server
    if (movedFolderItem != null) {
        // The server hears of a move only after the local move succeeded, using the value that
        // move returned.
        f._poiLocalRepo.pushPoiToFolder(f._apiService, poi.secId, movedFolderItem)
    }

    // refresh local list to reflect changes
    f.loadSharedData()
}
