/*
 * Sends one POI group deletion to the remote API and only logs the result. API failures and thrown
 * exceptions are both logged and never rethrown to the caller.
 */
package app.storage

import api.ApiFailure
import api.ApiService
import api.ApiSuccess
import api.RemoteApiClient

suspend fun StorageHub.fireDeleteGroup(client: ApiService, groupSecId: String) {
    try {
        // If the client is not a RemoteApiClient, this throws, and the catch below logs it.
        val api = client as RemoteApiClient
        when (val r = api.deletePoiGroup(groupSecId)) {
            is ApiSuccess -> logger.info("FireDeleteGroup OK: $groupSecId")
            is ApiFailure -> logger.warn("FireDeleteGroup failed (will retry later): $groupSecId - ${r.error}")
        }
    } catch (e: Exception) {
        logger.error("FireDeleteGroup failed (will retry later): $groupSecId", throwable = e)
    }
}
