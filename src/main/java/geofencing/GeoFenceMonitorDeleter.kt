package geofencing

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import broadcast.BroadcastHelper
import com.calvivan.xopoz.dto.GeoFenceMonitorDto
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment
import kotlinx.coroutines.launch
import logging.AppLogger

class GeoFenceMonitorDeleter(private val fragment: GeoFencingManagerFragment, private val geoFenceMonitorDto: GeoFenceMonitorDto) {
    suspend fun delete() {
        try {
            // The deny notice goes out before the local delete. If sending throws, the monitor is
            // kept.
            GeoFencingManagerFragment.sendDenyNotification(fragment, geoFenceMonitorDto)
            fragment._geoFenceMonitorStorage.deleteMonitor(geoFenceMonitorDto.geofenceId)
            // Broadcast so listeners reload the monitor list.
            BroadcastHelper.getInstance(fragment.requireContext())
                .sendBroadcast(Intent("com.calvivan.xopoz.GEOFENCE_MONITOR_CHANGED"))
            AppLogger.logger.debug("Deleted geofence monitor ${geoFenceMonitorDto.geofenceId}, notified author ${geoFenceMonitorDto.requesterDeviceSecId}")
            // Launched and not awaited, so delete() returns before the refresh finishes.
            fragment.lifecycleScope.launch { fragment.notifyEnvChanged() }
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to delete geofence monitor", emptyArray(), e)
        }
    }
}
