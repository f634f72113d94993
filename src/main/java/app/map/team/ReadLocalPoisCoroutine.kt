/*
 * Returns _poiLocalRepo.getAllGroups() unchanged, with no filtering or caching.
 */
package app.map.team

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.map.MapFragment

suspend fun MapFragment.readLocalPoisCoroutine(): List<PoiGroup> {
    return _poiLocalRepo.getAllGroups()
}
