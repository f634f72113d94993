/*
 * Writes the given POI through the local repository's updatePoi, suspending until done.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun savePoi(fragment: PointsFragment, poi: Poi) = fragment._poiLocalRepo.updatePoi(poi)
