/*
 * Pushes one Poi to the remote API under the group named by groupSecId. It marks the Poi sent in
 * the repository by its own secId only when the reply is ApiSuccess carrying true. Any other
 * outcome, including a thrown exception, is just logged and leaves the Poi unmarked.
 */
package app.storage

import api.ApiFailure
import api.ApiService
import api.ApiSuccess
import api.RemoteApiClient
import app.logging.AppLogger
import com.calvivan.xopoz.model.Poi

internal class FirePushPoiJob(
    private val pushService: ApiService,
    private val groupSecId: String,
    private val poi: Poi,
    private val repository: PoiRepository
) {
    suspend fun run() {
        try {
            // As with groups, this cast needs pushService to be a RemoteApiClient, or it throws
            // into the catch below.
            when (val result = (pushService as RemoteApiClient).createPoi(groupSecId, poi)) {
                is ApiSuccess -> if (result.data) {
                    repository.markPoiSent(poi.secId)
                    AppLogger.logger.debug("FirePushPoi OK: ${poi.name} (${poi.secId})")
                } else {
                    AppLogger.logger.warn("FirePushPoi rejected by server: ${poi.name}")
                }
                is ApiFailure -> AppLogger.logger.warn("FirePushPoi failed (will retry later): ${poi.name} - ${result.message}")
            }
        } catch (e: Exception) {
            AppLogger.logger.warnWithError(e, "FirePushPoi failed (will retry later): ${poi.name}")
        }
    }
}
