/*
 * Returns the local repository's getAllGroups result, suspending until the read completes.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun loadLocalPois(fragment: PointsFragment) = fragment._poiLocalRepo.getAllGroups()
