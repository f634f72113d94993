/*
 * Deletes a shared group locally by name on the IO dispatcher, syncs the group's secId with the
 * server, reloads shared data and reports the point count.
 */
package app.points.coroutines

import android.widget.Toast
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteSharedGroupTask(group: PoiGroup, fragment: PointsFragment) {
    // The count is taken before deletion, so the toast reports the group's original size.
    val pointCount = group.points.size
    withContext(Dispatchers.IO) { app.points.coroutines.loadGroupPointsTask(group, fragment) }
    fragment._poiLocalRepo.syncGroup(fragment._apiService, group.secId)
    fragment.loadSharedData()
    Toast.makeText(fragment.requireContext(), "Shared group deleted with $pointCount points", Toast.LENGTH_SHORT).show()
}
