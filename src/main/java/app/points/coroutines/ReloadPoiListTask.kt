/*
 * Returns whatever the local repository's getAllGroups call yields.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun reloadPoiListTask(fragment: PointsFragment) = fragment._poiLocalRepo.getAllGroups()
