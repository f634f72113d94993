/*
 * Writes the given point to the local repository through updatePoi.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun savePoiLocalTask(fragment: PointsFragment, poi: Poi) = fragment._poiLocalRepo.updatePoi(poi)
