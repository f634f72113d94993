package app.storage

import api.ApiFailure
import api.ApiService
import api.ApiSuccess
import api.RemoteApiClient
import com.calvivan.xopoz.model.PoiGroup
import app.logging.AppLogger

/**
 * ────────────────────────────────────────────────────────────────────────
 * Fire-and-forget group update — sends a PoiGroup to the server.
 *
 * On success, marks the group as synced locally using markGroupSent().
 * On failure, never throws; the failure is logged and the group is left
 * to be retried later.
 */
class FireUpdateGroupAction(
    private val gateway: ApiService,
    private val group: PoiGroup,
    private val client: PoiRepository
) {
    suspend fun execute() {
        try {
            // The cast throws ClassCastException when the gateway is not a RemoteApiClient. The
            // catch below logs it like any other failure, so the group stays pending.
            when (val result = (gateway as RemoteApiClient).updatePoiGroup(group)) {
                is ApiSuccess -> {
                    val accepted = result.value

                    // A false value means the server refused the group. Returning here skips
                    // markGroupSent, so the group stays unsynced.
                    if (!accepted) {
                        AppLogger.warn("FireUpdateGroup rejected by server: ${group.name}")
                        return
                    }

                    // This runs only when the server accepted the group.
                    client.markGroupSent(group.secId)
                    AppLogger.debug("FireUpdateGroup OK: ${group.name} (${group.secId})")
                }

                is ApiFailure -> {
                    AppLogger.warn("FireUpdateGroup failed (will retry later): ${group.name} - ${result.error}")
                }
            }
        } catch (e: Exception) {
            AppLogger.warnException(e, "FireUpdateGroup failed (will retry later): ${group.name}")
        }
    }
}
