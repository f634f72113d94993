/*
 * Applies edits to a point: the edited copy is saved locally, moved when the target folder
 * differs, and reported in a toast. The update and any move are then pushed to the server, and
 * private data is reloaded.
 */
package app.points.coroutines

import android.widget.Toast
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment
import util.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updatePointTask(
  poi: Poi,
  newName: String,
  newDescription: String,
  newRadius: Int,
  fragment: PointsFragment,
  targetFolder: String
) {
  // copy changes only name, description and radius, so secId stays the same and later calls still
  // address this point.
  val updatedPoi = poi.copy(name = newName, description = newDescription, radius = newRadius)
  withContext(Dispatchers.IO) { app.points.coroutines.savePoiLocalTask(fragment, updatedPoi) }
  // The folder is looked up after the local save; a target that differs from it triggers the move
  // below.
  val oldFolder = fragment.findFolderForPoint(poi.secId)
  // Result of the move, or null when no move was needed or it failed
  val moveSuccess = if (targetFolder != oldFolder) {
    withContext(Dispatchers.IO) { app.points.coroutines.movePoiToFolderTask(fragment, poi, targetFolder) }
  } else null
  when {
    targetFolder == oldFolder -> ToastHelper.showToast(fragment, "Point updated", Toast.LENGTH_SHORT)
    moveSuccess != null -> ToastHelper.showToastWithFolder("Point updated and moved to ", targetFolder, fragment.requireContext(), Toast.LENGTH_SHORT)
    else -> ToastHelper.showToast(fragment, "Point updated but move to folder failed", Toast.LENGTH_SHORT)
  }
  fragment._poiLocalRepo.pushPoiUpdate(fragment._apiService, updatedPoi)
  // The folder change is pushed only when a move ran and returned a result, and that result is
  // passed along.
  if (moveSuccess != null) fragment._poiLocalRepo.pushPoiToFolder(fragment._apiService, poi.secId, moveSuccess)
  fragment.loadPrivateData()
}
