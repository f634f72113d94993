/*
 * Loads the active local device's positions within a range given at construction, passing both
 * bounds to the database query as ISO date-time strings. It then decrypts the rows the same way as
 * the full-trail load, and logs and returns an empty list on any failure.
 */
package app.storage

import app.logging.AppLogger
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.PozCore

class LoadTrailBetweenTask(
    private val cache: LocalLocationStorage,
    private val startExclusive: DateTime,
    private val endIncl: DateTime
) {
    suspend operator fun invoke(): List<PozCore> {
        return try {
            // Without an active device there is nothing to query, so an empty list is returned
            // before any database access.
            val deviceId = cache.getActiveLocalDeviceId() ?: return emptyList()
            val startIso = startExclusive.toIsoDateTime()
            val endIso = endIncl.toIsoDateTime()

            val dao = cache.database.mainUserPozSecDao()
            val filtered = dao.getPositionsBetween(deviceId, startIso, endIso)
            val decrypted = cache.decryptPositions(
                ArrayList(filtered.map { dto -> with(cache) { dto.toPozSec() } })
            )
            AppLogger.logger.info(
                "getLocalTrailBetween: ${decrypted.size} positions decrypted for [$startIso .. $endIso]"
            )
            decrypted
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to load local trail for selected range", throwable = e)
            emptyList()
        }
    }
}
