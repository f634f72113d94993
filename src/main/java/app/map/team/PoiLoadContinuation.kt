/*
 * Returns every POI group held by the local POI repository.
 */
package app.map.team

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.map.MapFragment

suspend fun MapFragment.loadAllGroups(): List<PoiGroup> = _poiLocalRepo.getAllGroups()
