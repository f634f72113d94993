package geofencing

import com.calvivan.xopoz.dto.GeoFenceRequestDto
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment
import logging.AppLogger

class GeoFenceRuleDeleter(private val fragment: GeoFencingManagerFragment, private val dto: GeoFenceRequestDto) {

    suspend fun delete() {
        try {
            // The delete notice is sent first. If it throws, the stored rule is not deleted.
            fragment.sendRequestNotification(dto, MsgType.GEOFENCE_REQUEST_DELETE, true)
            fragment._storageHub
                .database.geoFenceRequestDao().deleteGeoFenceRequest(dto.geofenceId)
            AppLogger.logger.debug("Deleted geofence rule ${dto.geofenceId}")
            // Reloads the list so the removed rule disappears.
            fragment.collectMonitors()
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to delete geofencing rule", emptyArray(), e)
        }
    }
}
