/*
 * Creates a local point from the given point's coordinates, radius and name, filed under the
 * group's name.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun findLocalPoiTask(fragment: PointsFragment, poi: Poi, group: PoiGroup) =
    fragment._poiLocalRepo.createPoi(poi.latitude, poi.longitude, poi.radius, group.name, poi.name)
