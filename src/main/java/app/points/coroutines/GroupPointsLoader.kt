/*
 * Calls the repository's updateGroup with the group's secId and both strings in the order given,
 * returning its success flag.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun loadGroupPoints(
    fragment: PointsFragment,
    group: PoiGroup,
    expectedName: String,
    newName: String
): Boolean {
    return fragment._poiLocalRepo.updateGroup(group.secId, expectedName, newName)
}
