package app.map.team

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.map.MapFragment

/**
 * Load the global list of POI groups from the local POI repository.
 */
suspend fun loadAllPoiGroups(fragment: MapFragment): List<PoiGroup> =
    fragment._poiLocalRepo.getAllGroups()
