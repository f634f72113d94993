/*
 * Deletes a point from the local repository, matched by its secId.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun fetchPointBySecIdTask(fragment: PointsFragment, poi: Poi) = fragment._poiLocalRepo.deletePoi(poi.secId)
