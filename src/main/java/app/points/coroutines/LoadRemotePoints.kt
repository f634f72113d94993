/*
 * Returns the local repository's getPoiRoot result as untyped nullable Any.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun PointsFragment.loadRemotePoints(): Any? {
    return _poiLocalRepo.getPoiRoot()
}
