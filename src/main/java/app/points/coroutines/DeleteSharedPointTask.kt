/*
 * Removes a shared point from the local repository on the IO dispatcher, syncs its secId with the
 * server, then reloads shared data and shows a toast.
 */
package app.points.coroutines

import android.widget.Toast
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteSharedPointTask(fragment: PointsFragment, poi: Poi) {
  withContext(Dispatchers.IO) {
    app.points.coroutines.fetchPointBySecIdTask(fragment, poi)
  }
  fragment._poiLocalRepo.syncPoi(fragment._apiService, poi.secId)
  fragment.loadSharedData()
  Toast.makeText(fragment.requireContext(), "Shared point deleted", Toast.LENGTH_SHORT).show()
}
