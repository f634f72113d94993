/*
 * Loads every stored position for the active local device from the database, converts the rows to
 * encrypted records and decrypts them through the storage object. Any failure is logged and
 * produces an empty list.
 */
package app.storage

import app.logging.AppLogger
import com.calvivan.xopoz.model.PozCore

class LoadAllTrailTask(
    private val cache: LocalLocationStorage
) {
    suspend operator fun invoke(): List<PozCore> {
        return try {
            // Without an active device there is nothing to load.
            val deviceId = cache.getActiveLocalDeviceId() ?: return emptyList()
            val dao = cache.database.mainUserPozSecDao()
            val allDtos = dao.getAllPositions(deviceId)
            val allPositions = allDtos.map { dto ->
                with(cache) { dto.toPozSec() }
            }
            val decrypted = cache.decryptPositions(ArrayList(allPositions))
            AppLogger.logger.info("getLocalTrailAll: ${decrypted.size} positions decrypted from database")
            decrypted
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to load full local trail", throwable = e)
            emptyList()
        }
    }
}
