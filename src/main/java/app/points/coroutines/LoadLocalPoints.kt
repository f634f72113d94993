/*
 * Returns point groups straight from the local repository's getAllGroups call.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun PointsFragment.loadLocalPoints(): List<PoiGroup> {
    return _poiLocalRepo.getAllGroups()
}
