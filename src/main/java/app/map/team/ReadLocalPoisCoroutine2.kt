/*
 * Does the same lookup as readLocalPoisCoroutine: returns the local repository's groups unchanged.
 */
package app.map.team

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.map.MapFragment

suspend fun MapFragment.fetchLocalPoisCoroutine(): List<PoiGroup> {
    return _poiLocalRepo.getAllGroups()
}
