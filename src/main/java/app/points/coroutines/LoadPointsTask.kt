/*
 * Reads the full point root from the fragment's local repository and returns it.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun loadPoints(fragment: PointsFragment): PoiRoot {
    return fragment._poiLocalRepo.getPoiRoot()
}
