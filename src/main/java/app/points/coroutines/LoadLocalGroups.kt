/*
 * Returns the local repository's groups; the rename dialog calls it on IO.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun PointsFragment.loadLocalGroups(): List<PoiGroup> =
    _poiLocalRepo.getAllGroups()
