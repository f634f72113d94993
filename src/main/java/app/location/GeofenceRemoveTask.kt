package app.location

import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.service.LocationService

/**
 * Removes geofences locally and refreshes active fences.
 */
suspend fun LocationService.removeGeofence(geoFenceParam: GeoFenceParam) {
    // Delete the geofence monitor from local storage
    _geoFenceMonitorStorage.deleteMonitor(geoFenceParam.geofenceId)
    // Refresh the monitored geofence zones
    refreshGeoFenceZones()
}
