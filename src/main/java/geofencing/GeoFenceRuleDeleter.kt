/*
 * Deletes one geofence request rule as a coroutine block, with invoke delegating to delete. delete
 * sends a delete-type request notification, removes the row by geofenceId through the database
 * DAO, logs, and then calls collectMonitors on the fragment. Any exception is logged, and the
 * remaining steps are skipped.
 */
package geofencing

import com.calvivan.xopoz.dto.GeoFenceRequestDto
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment
import logging.AppLogger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class GeoFenceRuleDeleter(private val fragment: GeoFencingManagerFragment, private val dto: GeoFenceRequestDto) : suspend (CoroutineScope) -> Unit {
    /** The shape GeoFenceRuleClickListener builds it in, as the coroutine block it launches. */
    constructor(fragment: GeoFencingManagerFragment, dto: GeoFenceRequestDto, completion: Continuation<*>?) : this(fragment, dto)

    override suspend fun invoke(scope: CoroutineScope) = delete()

    suspend fun delete() {
        try {
            // The notification goes out first, so if it throws, the stored rule is left in place
            // and collectMonitors is not called.
            fragment.sendRequestNotification(dto, MsgType.GEOFENCE_REQUEST_DELETE, true)
            fragment._storageHub
                .database.geoFenceRequestDao().deleteGeoFenceRequest(dto.geofenceId)
            AppLogger.logger.debug("Deleted geofence rule ${dto.geofenceId}")
            fragment.collectMonitors()
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to delete geofencing rule", emptyArray(), e)
        }
    }
}
