package app.location

import com.calvivan.xopoz.service.LocationService

/**
 * Refreshes the geofence zones of the LocationService.
 */
suspend fun refreshGeoFencesTask(service: LocationService) {
    // Exceptions from the refresh propagate to the caller.
    service.refreshGeoFenceZones()
}
