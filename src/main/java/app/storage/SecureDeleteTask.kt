/*
 * Erases the stored location history in two stages: first the database rows for the active device,
 * then the storage file. It finally resets the in-memory trail and last location. The database
 * stage has its own error handling, so a database failure still lets the file deletion run.
 */
package app.storage

import app.logging.AppLogger
import com.calvivan.xopoz.model.CryptoCoordBlob

class SecureDeleteTask(
    private val cache: LocalLocationStorage
) {
    suspend operator fun invoke() {
        try {
            var count = 0

            // 1 Overwrite and delete all DB entries for current device
            try {
                val deviceId = cache.getActiveLocalDeviceId()
                if (deviceId != null) {
                    val dao = cache.database.mainUserPozSecDao()
                    val positionsCount = dao.getPositionCount(deviceId)
                    // With zero rows, the overwrite and delete are both skipped.
                    if (positionsCount > 0) {
                        AppLogger.logger.debug("Securely overwriting $positionsCount database entries with fake data")
                        // First overwrite all entries with fake encrypted data
                        val blob = CryptoCoordBlob(data = ByteArray(16) { 0xFF.toByte() })
                        val fakeEncrypted = blob.dataBase64
                        // Every row for the device is first overwritten with the same filler
                        // value, so the old ciphertext is replaced before the rows are removed.
                        dao.overwriteAllWithFakeData(deviceId, fakeEncrypted)
                        AppLogger.logger.debug("Database entries securely overwritten with fake data")

                        // Then delete all rows for this device
                        val deleted = dao.deleteAllForDevice(deviceId)
                        AppLogger.logger.debug("Deleted $deleted position rows from Room database")
                    }
                }
            } catch (e: Exception) {
                AppLogger.logger.error("Failed to securely delete database entries", throwable = e)
            }

            // 2. Overwrite and delete the location file
            synchronized(cache.lock) {
                cache.writer?.close()
                cache.writer = null
                if (cache.secureDelete(cache.getStorageFile())) {
                    count++
                    AppLogger.logger.debug("Securely deleted location file: ${cache.getStorageFile().name}")
                }
            }

            cache.trailCache.clear()
            cache.lastLocation = null
            // Marked as loaded so the history load returns the now-empty cache instead of
            // rebuilding it, unless the trail span has changed.
            cache.trailCacheLoaded = true

            AppLogger.logger.info("Securely deleted $count position history files from cache directory, cleared memory caches")
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to securely delete position history files", throwable = e)
        }
    }
}
