/*
 * Returns every stored point from the fragment's local repository for export.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun exportPoiListLoader(fragment: PointsFragment) =
    fragment._poiLocalRepo.getAllPois()
