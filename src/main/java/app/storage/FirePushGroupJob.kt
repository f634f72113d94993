/*
 * Pushes one PoiGroup to the remote API. It marks the group sent in the repository by its secId
 * only when the reply is ApiSuccess carrying true. A false reply, an ApiFailure or a thrown
 * exception is just logged and leaves the group unmarked.
 */
package app.storage

import api.ApiFailure
import api.ApiService
import api.ApiSuccess
import api.RemoteApiClient
import app.logging.AppLogger
import com.calvivan.xopoz.model.PoiGroup

internal class FirePushGroupJob(
    private val pushService: ApiService,
    private val group: PoiGroup,
    private val repository: PoiRepository
) {
    suspend fun run() {
        try {
            // The cast needs pushService to be a RemoteApiClient. Any other ApiService throws
            // here, and the catch below logs it.
            when (val result = (pushService as RemoteApiClient).createPoiGroup(group)) {
                is ApiSuccess -> if (result.data) {
                    repository.markGroupSent(group.secId)
                    AppLogger.logger.debug("FirePushGroup OK: ${group.name} (${group.secId})")
                } else {
                    AppLogger.logger.warn("FirePushGroup rejected by server: ${group.name}")
                }
                is ApiFailure -> AppLogger.logger.warn("FirePushGroup failed (will retry later): ${group.name} - ${result.message}")
            }
        } catch (e: Exception) {
            AppLogger.logger.warnWithError(e, "FirePushGroup failed (will retry later): ${group.name}")
        }
    }
}
