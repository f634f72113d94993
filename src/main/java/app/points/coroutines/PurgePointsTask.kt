/*
 * Asks the local repository for its latest update timestamp and returns it, possibly null.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun purgePoiCache(fragment: PointsFragment): DateTime? {
    return fragment._poiLocalRepo.getLatestUpdatedAt()
}
