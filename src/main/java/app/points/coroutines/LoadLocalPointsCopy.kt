/*
 * Another identical pass-through returning getAllGroups from the fragment's local repository.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun PointsFragment.loadLocalPointsCopy(): List<PoiGroup> {
    return _poiLocalRepo.getAllGroups()
}
