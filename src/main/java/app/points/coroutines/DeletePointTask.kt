/*
 * Removes a private point from the local repository on the IO dispatcher, syncs its secId with the
 * server, then reloads private data and confirms with a toast.
 */
package app.points.coroutines

import android.widget.Toast
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deletePointTask(fragment: PointsFragment, poi: Poi) {
  withContext(Dispatchers.IO) {
    app.points.coroutines.fetchPoiBySecIdTask(fragment, poi)
  }
  fragment._poiLocalRepo.syncPoi(fragment._apiService, poi.secId)
  fragment.loadPrivateData()
  Toast.makeText(fragment.requireContext(), "Point deleted", Toast.LENGTH_SHORT).show()
}
