/*
 * Builds cachedHistory from team locations cached by LocationService; if nothing is cached,
 * cachedHistory keeps its previous value.
 */
package app.map.team

import app.logging.AppLogger
import com.calvivan.xopoz.model.LocHistory
import com.calvivan.xopoz.service.LocationService
import com.calvivan.xopoz.ui.map.MapFragment

suspend fun MapFragment.loadLocHistoryCoroutine() {
    val cachedTeamLocations = LocationService.loadCachedTeamLocations()
    if (cachedTeamLocations.isNotEmpty()) {
        // currentUser must be non-null or the !! throws; a missing active device id becomes an
        // empty string.
        cachedHistory = LocHistory(
            currentUser!!.secId,
            _envData.getActiveDevSecId() ?: "",
            null,
            cachedTeamLocations
        )
        AppLogger.logger.info("Loaded location history from storage: ${cachedTeamLocations.size} positions")
    }
}
