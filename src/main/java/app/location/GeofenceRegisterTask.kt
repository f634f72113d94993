package app.location

import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.service.LocationService

/**
 * Registers geofences and refreshes active fences.
 */
suspend fun LocationService.registerGeofence(msgSec: MsgSec, geoFenceParam: GeoFenceParam) {
    // Save the geofence monitor
    _geoFenceMonitorStorage.saveMonitor(
        geoFenceParam.triggerType,
        geoFenceParam.geoZone,
        geoFenceParam.geofenceId,
        msgSec.secIdFrom,
        msgSec.teamSecId
    )
    // Refresh the monitored geofence zones
    refreshGeoFenceZones()
}
