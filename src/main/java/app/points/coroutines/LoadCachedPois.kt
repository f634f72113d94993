/*
 * Fetches POIs from the fragment's local repository by delegating to getAllPois.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun loadCachedPois(fragment: PointsFragment) = fragment._poiLocalRepo.getAllPois()
