/*
 * Fetches every group from the fragment's local repository and returns the list unchanged.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun loadAllGroups(fragment: PointsFragment): List<PoiGroup> {
    return fragment._poiLocalRepo.getAllGroups()
}
