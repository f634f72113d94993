/*
 * Enables one geofence rule from the manager fragment and exposes that call as a coroutine block
 * to launch; the block passes its stored fragment and dto through and does not use the scope or
 * completion.
 */
package geofencing

import logging.AppLogger
import com.calvivan.xopoz.dto.GeoFenceRequestDto
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

suspend fun GeoFencingManagerFragment.enableGeofenceRule(dto: GeoFenceRequestDto) {
    try {
        // Same order as disabling but with true; a failure here is only logged, and the activate
        // and collectMonitors steps are skipped.
        sendRequestNotification(dto, MsgType.GEOFENCE_REQUEST_UPDATE, true)
        _geoFenceRequestStorage.activate(dto.geofenceId)
        collectMonitors()
    } catch (e: Exception) {
        AppLogger.logger.error("Failed to enable geofence rule", arrayOf<Any>(), e)
    }
}

/** The coroutine block GeoFenceRuleClickListener launches: [enableGeofenceRule] on the fragment. */
class EnableGeofenceRuleCoroutine(
    private val fragment: GeoFencingManagerFragment,
    private val dto: GeoFenceRequestDto,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.enableGeofenceRule(dto)
}
