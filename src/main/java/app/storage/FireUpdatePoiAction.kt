package app.storage

import api.ApiFailure
import api.ApiService
import api.ApiSuccess
import api.RemoteApiClient
import com.calvivan.xopoz.model.Poi
import app.logging.AppLogger

/**
 * ────────────────────────────────────────────────────────────────────────
 * Fire-and-forget POI update — sends a single Poi to the server.
 *
 * On success, marks the POI returned by the server as synced locally
 * using markPoiSent().
 * On failure, never throws; the failure is logged and the POI is left
 * to be retried later.
 */
class FireUpdatePoiAction(
    private val gateway: ApiService,
    private val poi: Poi,
    private val client: PoiRepository
) {
    suspend fun execute() {
        try {
            // Any ApiService that is not a RemoteApiClient fails this cast. The catch below logs
            // it and the POI stays pending.
            when (val result = (gateway as RemoteApiClient).updatePoi(poi)) {
                is ApiSuccess -> {
                    val updatedPoi = result.value

                    // This marks the ID the server returned (the ID sent when it returns no POI), which may
                    // differ from the ID sent.
                    // The log line below still prints the local POI's name and ID.
                    client.markPoiSent(updatedPoi?.secId ?: poi.secId)
                    AppLogger.debug("FireUpdatePoi OK: ${poi.name} (${poi.secId})")
                }

                is ApiFailure -> {
                    AppLogger.warn("FireUpdatePoi failed (will retry later): ${poi.name} - ${result.error}")
                }
            }
        } catch (e: Exception) {
            AppLogger.warnException(e, "FireUpdatePoi failed (will retry later): ${poi.name}")
        }
    }
}
