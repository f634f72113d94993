package app.location

import com.calvivan.xopoz.service.LocationService

/**
 * Refreshes the monitored geofence zones.
 */
suspend fun LocationService.refreshGeofences() {
    // Delegates directly; no stored monitor changes before refreshing.
    refreshGeoFenceZones()
}
