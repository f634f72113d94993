/*
 * Fetches all groups again from the fragment's local repository and returns them as-is.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun reloadGroups(fragment: PointsFragment): List<PoiGroup> {
    return fragment._poiLocalRepo.getAllGroups()
}
