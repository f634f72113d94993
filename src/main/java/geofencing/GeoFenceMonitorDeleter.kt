/*
 * Deletes one geofence monitor as a coroutine block. The class is itself a suspend function of
 * CoroutineScope, so a launcher can run it directly, and invoke just calls delete. The steps run
 * in a fixed order: the deny notification, removal from storage, a local broadcast of a change
 * intent, a debug log, and then a separate launch of notifyEnvChanged. Any exception is logged and
 * swallowed, and it skips every step after the one that failed.
 */
package geofencing

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastHelper
import com.calvivan.xopoz.dto.GeoFenceMonitorDto
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment
import kotlinx.coroutines.launch
import logging.AppLogger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class GeoFenceMonitorDeleter(private val fragment: GeoFencingManagerFragment, private val geoFenceMonitorDto: GeoFenceMonitorDto) : suspend (CoroutineScope) -> Unit {
    /** The shape ClickDispatcher (delete geofence monitor) builds it in, as the coroutine block it launches. */
    constructor(fragment: GeoFencingManagerFragment, dto: GeoFenceMonitorDto, completion: Continuation<*>?) : this(fragment, dto)

    override suspend fun invoke(scope: CoroutineScope) = delete()

    suspend fun delete() {
        try {
            // This runs before the delete. If it throws, the monitor stays stored and no broadcast
            // is sent.
            GeoFencingManagerFragment.sendDenyNotification(fragment, geoFenceMonitorDto)
            fragment._geoFenceMonitorStorage.deleteMonitor(geoFenceMonitorDto.geofenceId)
            // LocalBroadcastManager delivers this intent only to receivers registered inside this
            // app's process.
            BroadcastHelper.getInstance(fragment.requireContext())
                .sendBroadcast(Intent("com.calvivan.xopoz.GEOFENCE_MONITOR_CHANGED"))
            AppLogger.logger.debug("Deleted geofence monitor ${geoFenceMonitorDto.geofenceId}, notified author ${geoFenceMonitorDto.requesterDeviceSecId}")
            // This is launched rather than awaited, so delete returns without waiting for it, and
            // a failure inside it is not caught by this try block.
            fragment.lifecycleScope.launch { fragment.notifyEnvChanged() }
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to delete geofence monitor", emptyArray(), e)
        }
    }
}
