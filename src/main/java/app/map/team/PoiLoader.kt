package app.map.team

import com.calvivan.xopoz.ui.map.MapFragment

/**
 * Loads the POIs from the local repository.
 */
suspend fun MapFragment.loadPois() =
    _poiLocalRepo.getAllGroups()

/** The name PoiLoadCoroutine calls [loadPois] by. */
suspend fun MapFragment.reloadPoiListCoroutine() = loadPois()
