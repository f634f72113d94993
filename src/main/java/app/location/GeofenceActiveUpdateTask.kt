package app.location

import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.service.LocationService

/**
 * Updates geofence active state and refreshes active fences.
 */
suspend fun LocationService.updateGeofenceActive(geoFenceParam: GeoFenceParam) {
    // Set the active status for this fence
    _geoFenceMonitorStorage.setMonitorActive(geoFenceParam.geofenceId, geoFenceParam.isActive)
    // Refresh the monitored geofence zones
    refreshGeoFenceZones()
}
