/*
 * Fetches the local point tree of groups and their points from the fragment's repository.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun localPoiListLoader(fragment: PointsFragment): PoiRoot {
    return fragment._poiLocalRepo.getPoiRoot()
}
