/*
 * Returns the local repository's group list, the same call as loadLocalGroups.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun PointsFragment.reloadLocalGroups(): List<PoiGroup> =
    _poiLocalRepo.getAllGroups()
