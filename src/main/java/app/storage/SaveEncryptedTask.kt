/*
 * Encrypts one position with the local device key and appends it as a JSON line to the storage
 * file. It then updates the in-memory trail, the last known location, the route store and a global
 * GPS counter.
 */
package app.storage

import app.location.SecureKeyStore
import app.logging.AppLogger
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.PozSec
import com.calvivan.xopoz.service.LocationService

class SaveEncryptedTask(
    private val cache: LocalLocationStorage,
    private val pozCore: PozCore
) {
    suspend operator fun invoke() {
        try {
            // The cast assumes the environment provider is a SecureKeyStore. If it is not, the
            // exception is caught below and nothing is written.
            val keyBase64 = (cache.environmentProvider as SecureKeyStore).getLocalDeviceKey()
            val encrypted = Krypto.encrypt(pozCore, keyBase64)
            val line = cache.json.encodeToString(PozSec.serializer(), encrypted)

            val file = cache.storageFile
            cache.prepareFile(file)
            cache.writeLine(file, line)
            cache.addToTrailCache(pozCore)
            cache.lastLocation = pozCore

            AppServices.getInstance().routeStore.update()
            LocationService._nbGpsSinceStart++
            AppLogger.logger.debug("Encrypted location saved")
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to save encrypted location", e = e)
        }
    }
}
