/*
 * Reads the whole point root from the local repository; the export uses it as its backup source.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun syncPoints(fragment: PointsFragment): PoiRoot {
    return fragment._poiLocalRepo.getPoiRoot()
}
