/*
 * Returns all groups held by the fragment's local point repository.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun localPoiRootLoader(fragment: PointsFragment) =
    fragment._poiLocalRepo.getAllGroups()
