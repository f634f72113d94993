/*
 * Passes the group and point ids to the repository's private-group insert and returns its result.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun poiByIdsLoader(fragment: PointsFragment, groupId: String, poiId: String) =
    fragment._poiLocalRepo.insertPrivateGroup(groupId, poiId)
