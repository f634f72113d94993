/*
 * Sends one POI deletion to the remote API and reports the outcome only through the logger.
 * Nothing is returned or rethrown to the caller.
 */
package app.storage

import api.ApiFailure
import api.ApiService
import api.ApiSuccess
import api.RemoteApiClient

suspend fun StorageHub.fireDeletePoi(client: ApiService, poiSecId: String) {
    try {
        val api = client as RemoteApiClient
        when (val r = api.deletePoi(poiSecId)) {
            is ApiSuccess -> logger.info("FireDeletePoi OK: $poiSecId")
            is ApiFailure -> logger.warn("FireDeletePoi failed (will retry later): $poiSecId - ${r.error}")
        }
    } catch (e: Exception) {
        // Catches any thrown error, including a failed cast to RemoteApiClient.
        logger.error("FireDeletePoi failed (will retry later): $poiSecId", throwable = e)
    }
}
