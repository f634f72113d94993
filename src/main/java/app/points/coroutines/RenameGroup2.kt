/*
 * Passes the group's secId, old name and new name to the repository's updateGroup.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun PointsFragment.renameGroup(group: PoiGroup, newName: String): Boolean =
    _poiLocalRepo.updateGroup(group.secId, group.name, newName)
