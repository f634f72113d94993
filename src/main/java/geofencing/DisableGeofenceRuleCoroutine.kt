/*
 * Disables one geofence rule from the manager fragment and wraps that call as a coroutine block
 * that can be launched; the block only forwards its fixed fragment and dto, and does not use the
 * scope or completion it receives.
 */
package geofencing

import logging.AppLogger
import com.calvivan.xopoz.dto.GeoFenceRequestDto
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

suspend fun GeoFencingManagerFragment.disableGeofenceRule(dto: GeoFenceRequestDto) {
    try {
        // Runs before the storage change, so if sending throws, the catch skips deactivate and
        // collectMonitors and leaves storage untouched.
        sendRequestNotification(dto, MsgType.GEOFENCE_REQUEST_UPDATE, false)
        _geoFenceRequestStorage.deactivate(dto.geofenceId)
        collectMonitors()
    } catch (e: Exception) {
        AppLogger.logger.error("Failed to disable geofence rule", arrayOf<Any>(), e)
    }
}

/** The coroutine block GeoFenceRuleClickListener launches: [disableGeofenceRule] on the fragment. */
class DisableGeofenceRuleCoroutine(
    private val fragment: GeoFencingManagerFragment,
    private val dto: GeoFenceRequestDto,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.disableGeofenceRule(dto)
}
