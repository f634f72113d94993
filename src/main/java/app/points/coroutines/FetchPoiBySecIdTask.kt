/*
 * Deletes the point with the given point's secId from the local repository.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun fetchPoiBySecIdTask(fragment: PointsFragment, poi: Poi) =
    fragment._poiLocalRepo.deletePoi(poi.secId)
