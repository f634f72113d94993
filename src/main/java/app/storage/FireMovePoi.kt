/*
 * Moves a POI to another group on the server. Only when the server confirms the move does it mark
 * the POI as sent in the passed PoiRepository. Every other outcome is only logged and leaves that
 * mark unset.
 */
package app.storage

import api.ApiFailure
import api.ApiService
import api.ApiSuccess
import api.RemoteApiClient

suspend fun StorageHub.fireMovePoi(client: ApiService, poiSecId: String, toGroupSecId: String, poiGroupMover: PoiRepository) {
    try {
        val api = client as RemoteApiClient
        when (val r = api.movePoi(poiSecId, toGroupSecId)) {
            is ApiSuccess -> {
                // An ApiSuccess carrying false means the call completed but the server refused the
                // move, so the POI stays unmarked.
                if (r.value) {
                    poiGroupMover.markPoiSent(poiSecId)
                    logger.info("FireMovePoi OK: poiSecId=$poiSecId toGroupSecId=$toGroupSecId")
                } else {
                    logger.warn("FireMovePoi rejected by server (will retry later): poiSecId=$poiSecId toGroupSecId=$toGroupSecId")
                }
            }
            is ApiFailure -> logger.warn("FireMovePoi failed (will retry later): poiSecId=$poiSecId toGroupSecId=$toGroupSecId - ${r.error}")
        }
    } catch (e: Exception) {
        logger.error("FireMovePoi failed (will retry later): poiSecId=$poiSecId toGroupSecId=$toGroupSecId", throwable = e)
    }
}
