/*
 * Passes the given POI to the local repository's updatePoi, returning its result.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun removePoi(fragment: PointsFragment, poi: Poi) = fragment._poiLocalRepo.updatePoi(poi)
