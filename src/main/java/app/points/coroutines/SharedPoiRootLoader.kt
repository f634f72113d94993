/*
 * Returns all groups from the fragment's local point repository.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun sharedPoiRootLoader(fragment: PointsFragment) =
    fragment._poiLocalRepo.getAllGroups()
