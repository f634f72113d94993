package app.map.team

import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.map.MapFragment

/**
 * Loads POI groups from the fragment's local POI repository
 */
suspend fun loadPoiGroupsCoroutine(fragment: MapFragment): List<PoiGroup> {
    // This does not switch dispatchers itself. The caller chooses the thread, as the spinner
    // loader does with IO.
    return fragment._poiLocalRepo.getAllGroups()
}
