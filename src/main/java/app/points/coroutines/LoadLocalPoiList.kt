/*
 * Delegates to the local repository's getAllPois; loadAndShowPoints runs this on Dispatchers.IO.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun loadLocalPoiList(fragment: PointsFragment) = fragment._poiLocalRepo.getAllPois()
