package app.storage

import com.calvivan.xopoz.dto.MainUserPozSecDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.CryptoCoordBlob
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.PozSec
import app.location.DeviceStore
import app.location.SecureKeyStore
import app.logging.AppLogger
import app.trail.ProximityCleanup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

/**
 * Local location storage implementation
 * Combines CSV persistent storage and Room database with GPS coordinate encryption
 */
class LocalLocationStorage(internal val environmentProvider: DeviceStore, internal val database: XopozDatabase, internal val settings: AppSettings) {

    var timestamp: Long = 0

    internal var lastLocation: PozCore? = null
    internal val json = Json { ignoreUnknownKeys = true }
    internal var writer: BufferedWriter? = null
    @JvmField internal val lock = Any()

    // Memory cache for recent location history
    internal val trailCache = mutableListOf<PozCore>()
    internal var trailCacheLoaded = false
    /**
     * -1 means no span has been recorded yet.
     */
    internal var cachedTrailHours: Int = -1

    /** The settings screen's names of the trail cache state: loaded, and the span in hours it was loaded for. */
    internal var trailCacheValid: Boolean
        get() = trailCacheLoaded
        set(value) { trailCacheLoaded = value }
    internal var trailCacheKey: Int
        get() = cachedTrailHours
        set(value) { cachedTrailHours = value }
    private val minTrailHours: Int = 1

    // Storage file, resolved on first use
    private val storageFile = lazy { File(environmentProvider.context.filesDir, "main-positions.csv") }

    init {
        AppLogger.logger.info("LocalLocationStorage: Room database injected")
    }

    fun getLastLocation3(): PozCore? {

        // Returned without taking the lock; the value is set by a successful read here or by
        // saveLocation.
        if (lastLocation != null){
            // return last location from cache
            return  lastLocation
        }

        synchronized(lock){

            // Reading last location from storage
            val storageFile = getStorageFile()
            if (storageFile.exists()) {

                try{
                    val encryptedDataJson = storageFile.readText()
                    // environmentProvider must also implement SecureKeyStore; a failed cast here
                    // falls into the generic catch below and yields null.
                    val key = (environmentProvider as SecureKeyStore).getLocalDeviceKey()

                    val encryptedPozSec: PozSec = json.decodeFromString(
                        PozSec.serializer(),
                        encryptedDataJson
                    )
                    lastLocation = Krypto.decrypt(encryptedPozSec, key)
                    AppLogger.logger.debug("---- getLastLocation() Last location loaded and decrypted")
                } catch (e: IllegalArgumentException) {
                    // Not encrypted with the current device key - hard-delete the file
                    AppLogger.logger.warnException(e, "Stale ${storageFile.name} (wrong device key) - hard-deleting")
                    // Only an IllegalArgumentException from decoding or decryption removes the
                    // file; any other failure below leaves it in place for the next read.
                    secureDelete(storageFile)
                    lastLocation = null

                } catch (e: Exception) {
                    AppLogger.logger.error("Error reading or decrypting last location, returning null", throwable = e)
                    // If we can't decrypt it, return null
                    lastLocation = null
                }

            }
        }

        return lastLocation
    }

    fun writeLine(file: File, line: String) {
        synchronized(lock) {
            // Only the single storage file is accepted; any other file is rejected before a writer
            // is opened.
            if (file != getStorageFile()) {
                throw IllegalArgumentException("Unknown file: ${file.name}")
            }
            val writer = getOutputWriter()
            writer.write(line)
            writer.flush()
        }
    }

    fun resetFile(file: File) {
        synchronized(lock) {
            if (file != getStorageFile()) {
                throw IllegalArgumentException("Unknown file: ${file.name}")
            }

            // The open writer is closed and dropped so the next getOutputWriter opens a new append
            // stream on the recreated file.
            writer?.close()
            writer = null

            file.delete()
            file.createNewFile()
        }
    }

    fun getOutputWriter(): BufferedWriter {
        synchronized(lock) {
            try {
                if (writer == null) {

                    val targetFile =
                        getStorageFile()
                    // Opened in append mode; after resetFile the file is empty, so the next line
                    // is written from the start.
                    val stream = FileOutputStream(targetFile, true)
                    val outputStreamWriter = OutputStreamWriter(stream, Charsets.UTF_8)
                    writer = outputStreamWriter.buffered()

                }
                return writer!!

            } catch (e: Exception) {
                AppLogger.logger.error("Error getting location output stream", throwable = e)
                throw e
            }
        }
    }

    /**
     * Secure delete: overwrites a file with 0xFF bytes and then deletes it
     *
     * Process:
     * 1. Overwrite file content with 0xFF in a single pass
     * 2. Flush the stream
     * 3. Delete file
     *
     * @param file The file to securely delete
     * @return true if successfully deleted, false otherwise
     */
    fun secureDelete(file: File): Boolean {
        try {
            if (!file.exists()) {
                return true
            }
            // Length is read before opening because FileOutputStream without append truncates the
            // file to zero.
            val fileSize = file.length()
            AppLogger.logger.info("Secure delete: Overwriting ${file.name} ($fileSize bytes) with 0xFF")

            FileOutputStream(file).use { fos ->
                // Overwrite with single pass of 0xFF (all ones)
                val bufferSize = 8192
                val fillBuffer = ByteArray(bufferSize) { 0xFF.toByte() }
                var remaining = fileSize
                while (remaining > 0) {
                    // Writes full 8192-byte chunks and then the remainder; a 20000-byte file takes
                    // 8192, 8192 and 3616.
                    val writeSize = minOf(remaining, bufferSize.toLong()).toInt()
                    fos.write(fillBuffer, 0, writeSize)
                    remaining -= writeSize
                }
                fos.flush()
            }
            // Returns false if the overwrite succeeded but the delete did not.
            val deleted = file.delete()
            if (deleted) {
                AppLogger.logger.info("Secure delete: Successfully overwritten and deleted ${file.name}")
            } else {
                AppLogger.logger.warn("Secure delete: Failed to delete ${file.name} after overwrite")
            }
            return deleted
        } catch (e: Exception) {
            AppLogger.logger.error("Secure delete failed for ${file.name}", throwable = e)
            return false
        }
    }

    // ========== Room Database Integration Methods ==========

    /**
     * Convert MainUserPozSecDto from Room to PozSec domain model
     */
    fun MainUserPozSecDto.toPozSec(): PozSec {
        // Null accuracy and battery level become 0f and 0 in the domain model.
        return PozSec(
            coordinates = CryptoCoordBlob(this.xordb64),
            accuracy = this.accuracy ?: 0f,
            timestamp = DateTime.fromIsoString(this.timestamp),
            batteryLevel = this.batteryLevel ?: 0
        )
    }

    /**
     * Decrypt a list of encrypted PozSec positions
     * Consolidates duplicate decryption logic used across multiple methods
     */
    fun decryptPositions(encryptedPositions: ArrayList<PozSec>): ArrayList<PozCore> {
        val decryptedPositions = arrayListOf<PozCore>()
        val key = (environmentProvider as SecureKeyStore).getLocalDeviceKey()

        // Entries that fail to decrypt are logged and skipped, so the result can be shorter than
        // the input; order is kept.
        for (encryptedPos in encryptedPositions) {
            try {
                val decrypted = Krypto.decrypt(encryptedPos, key)
                decryptedPositions.add(decrypted)
            } catch (e: Exception) {
                AppLogger.logger.warnException(e,"Failed to decrypt position from database: ${encryptedPos.timestamp.toIsoDateTime()}")
            }
        }

        return decryptedPositions
    }

    /**
     * Get the active local device ID for database operations
     * Returns null if no active local device is configured
     */
    suspend fun getActiveLocalDeviceId(): Long? {
        val dao = database.localDeviceDao()
        val deviceId = dao.getActiveId()
        if (deviceId == null) {
            AppLogger.logger.warn("No active local device - skipping main_user_pozsec operation")
        }
        return deviceId
    }

    /**
     * Get unpushed positions from Room database as decrypted PozCore list
     */
    suspend fun getUnpushedPositions(): List<PozCore> {
        return try {
            // No active device gives an empty list, not an error.
            val localDeviceId = getActiveLocalDeviceId() ?: return emptyList()
            val dao = database.mainUserPozSecDao()
            // Get unpushed positions from database
            val unpushedDtos = dao.getUnpushedPositions(localDeviceId)
            // Convert DTOs to PozSec domain models
            val encryptedPositions = unpushedDtos.map { it.toPozSec() }

            // Use shared decryption method
            decryptPositions(ArrayList(encryptedPositions))

        } catch (e: Exception) {
            AppLogger.logger.error("Failed to get unpushed positions from database", throwable = e)
            emptyList()
        }
    }

    /**
     * Initialize local trail cache from Room database
     */
    suspend fun initTrailCache() {
        try {
            val newTrailHours = settings.trailSpan.toTotalHours()
            // The cache is only cleared here when it was already loaded and the span changed; the
            // reload below replaces its content in any case.
            if (cachedTrailHours != newTrailHours && trailCacheLoaded) {
                AppLogger.logger.info("Trail duration changed from ${cachedTrailHours}h to ${newTrailHours}h - invalidating cache")
                trailCache.clear()
                trailCacheLoaded = false
            }
            cachedTrailHours = newTrailHours

            AppLogger.logger.info("LocalTrail cache loading from database (trail duration: ${newTrailHours}h)...")
            val startTime = System.currentTimeMillis()

            val localDeviceId = getActiveLocalDeviceId()
            // Marked loaded even when empty so addToTrailCache does not retry the load on every
            // new position.
            if (localDeviceId == null) {
                AppLogger.logger.info("No active device - trail cache remains empty")
                trailCache.clear()
                trailCacheLoaded = true
                return
            }

            // Window start is the trail span back from now; with a 24h span that is 24 * 3600 *
            // 1000 = 86,400,000 ms earlier, and the 1000L makes the product a Long.
            val trailStartMillis = System.currentTimeMillis() - (newTrailHours * 3600 * 1000L)
            val trailStartIso = DateTime.fromTimestamp(trailStartMillis).toIsoDateTime()

            val dao = database.mainUserPozSecDao()
            val savedPositions =
                dao.getPositionsFromTimestamp(localDeviceId, trailStartIso)
            // An empty result leaves the existing cache content as it is.
            if (savedPositions.isEmpty()) {
                AppLogger.logger.info("No saved location history found in database for cache initialization")
                trailCacheLoaded = true
                return
            }
            val getPositionTime = System.currentTimeMillis()
            AppLogger.logger.info("LocalTrail cache: loaded ${savedPositions.size} positions from database in (${getPositionTime - startTime}ms) [${newTrailHours}h trail duration]")

            // Convert DTOs to PozSec
            val encryptedPositions = savedPositions.map { it.toPozSec() }

            // Use existing decryption logic
            val decryptedPositions = decryptPositions(ArrayList(encryptedPositions))

            // Proximity-based cleanup at startup: remove redundant positions that are too close together
            val cleanedPositions = ProximityCleanup.cleanup(decryptedPositions)
            val removedCount = decryptedPositions.size - cleanedPositions.size
            // The database is rewritten only when more than 100 entries were dropped; smaller
            // removals shrink the cache alone, so those rows are loaded and cleaned again on the
            // next init.
            if (removedCount > 100) {
                AppLogger.logger.info("[CLEANUP] main-user: removed $removedCount entries over list of ${decryptedPositions.size}, updating database")
                // Bulk-delete redundant entries from the database
                removeRedundantPositions(localDeviceId, cleanedPositions, savedPositions)
            }
            else{
                AppLogger.logger.info("[CLEANUP] main-user: removed $removedCount entries over list of ${decryptedPositions.size} (threshold not met for database update)")
            }

            trailCache.clear()
            trailCache.addAll(cleanedPositions)
            trailCacheLoaded = true

            val parseTime = System.currentTimeMillis() - getPositionTime
            AppLogger.logger.info("LocalTrail cache initialized: ${trailCache.size} positions decrypted from database in (${parseTime}ms) [AES optimized for ${newTrailHours}h trail]")

        } catch (e: Exception) {
            // On failure the cache is left empty but marked loaded, so later additions do not
            // trigger another load.
            AppLogger.logger.error("Error initializing local trail cache", throwable = e)
            trailCache.clear()
            trailCacheLoaded = true
        }
    }

    /**
     * Encrypt a position and insert it into the Room database
     * Called when a location is saved
     */
    suspend fun insertPosition(position: PozCore, pushFlag: Boolean) {
        try {
            val localDeviceId = getActiveLocalDeviceId()
            if (localDeviceId == null) {
                AppLogger.logger.warn("No active local device - skipping insert of position to main_user_pozsec")
                return
            }

            val key = (environmentProvider as SecureKeyStore).getLocalDeviceKey()
            val encryptedPos: PozSec = Krypto.encrypt(position, key)

            val cryptoblobb64 = encryptedPos.coordinates.dataBase64
            val dto = MainUserPozSecDto(localDeviceId = localDeviceId,
                timestamp = position.timestamp.toIsoDateTime(),
                xordb64 = cryptoblobb64,
                accuracy = position.accuracy,
                batteryLevel = position.batteryLevel,
                source = "GPS",
                pushed = pushFlag)

            val dao = database.mainUserPozSecDao()
            dao.insertPosition(dto)
            AppLogger.logger.info("Position saved to Room database: ${position.timestamp.toHumanReadable()}")

        } catch (e: Exception) {
            // Failures are swallowed; by this point saveLocation has already written the file and
            // the trail cache.
            AppLogger.logger.error("Failed to save position to Room database - continuing with CSV only", throwable = e)
            // Continue with CSV storage since Room failed
        }
    }

    /**
     * Mark positions as pushed in Room database
     */
    suspend fun markAsPushed(positions: List<PozCore>) {
        try {
            val localDeviceId = getActiveLocalDeviceId() ?: return

            // Convert PozCore to ISO timestamps for database lookup
            val timestamps = positions.map { it.timestamp.toIsoDateTime() }

            val dao = database.mainUserPozSecDao()
            dao.markMultipleAsPushed(localDeviceId, timestamps)

            AppLogger.logger.info("Marked ${timestamps.size} positions as pushed in database")

        } catch (e: Exception) {
            AppLogger.logger.error("Failed to mark positions as pushed in database", throwable = e)
        }
    }

    /**
     * Writes a new location to storage on the IO dispatcher,
     * then encrypts it and inserts it into the Room database
     */
    suspend fun saveLocation(location: PozCore, pushed: Boolean) {
        // Write position to the storage file and the trail cache
        withContext(Dispatchers.IO) {
            val file = getStorageFile()
            val key = (environmentProvider as SecureKeyStore).getLocalDeviceKey()
            val encrypted = Krypto.encrypt(location, key)
            // The file holds only the latest position as one encrypted JSON document, so it is
            // emptied before each write; getLastLocation3 decodes the whole file as a single
            // PozSec.
            synchronized(lock) {
                resetFile(file)
                writeLine(file, json.encodeToString(PozSec.serializer(), encrypted))
            }
            // Updated only after the file write succeeds, so a failed write leaves the previous
            // cached value.
            lastLocation = location
            addToTrailCache(location)
        }
        // Save position to Room database
        insertPosition(location, pushed)
    }

    fun getStorageFile(): File {
        return storageFile.value
    }

    /** The last saved position (the one line of the storage file), decrypted. */
    fun getMainPosition(): PozCore? = getLastLocation3()

    /** The own trail of the trail span, oldest first. */
    suspend fun loadHistory(): List<PozCore> = LoadHistoryTask(this)()

    /** Every own position of the active device, decrypted (the history exports). */
    suspend fun getAllLocations(): List<PozCore> = LoadAllTrailTask(this)()

    /** Loads the trail cache, thinning the stored history (initTrailCache). */
    suspend fun cleanGpsHistoryCsv() = initTrailCache()

    @Suppress("UNCHECKED_CAST")
    suspend fun historyFileExists(): Boolean =
        withContext(Dispatchers.IO, FileExistsCheck(this, null) as suspend CoroutineScope.() -> Boolean)

    /** Overwrites and deletes the stored positions (Room rows and file) and empties the caches. */
    suspend fun deleteTrailFile() = SecureDeleteTask(this)()

    @Suppress("UNCHECKED_CAST")
    suspend fun deleteLocationFile() =
        withContext(Dispatchers.IO, LocationFileCleaner(this, null) as suspend CoroutineScope.() -> Unit)

    /**
     * Add a position to the local trail cache, loading the cache first if needed,
     * then drop entries that are older than the trail window
     */
    suspend fun addToTrailCache(position: PozCore) {
        try {
            if (!trailCacheLoaded) {
                // Cache not initialized yet - load it first
                initTrailCache()
                trailCacheLoaded = true
            }
            trailCache.add(position)
            pruneTrailCache()
            AppLogger.logger.info("Local trail cache: +1 poz added, total is now ${trailCache.size}")
        } catch (e: Exception) {
            AppLogger.logger.error("Error updating local trail cache", throwable = e)
        }
    }

    /**
     * Drop cached entries that fall outside the longest usable trail window. Avoid trailCache keeps growing
     */
    fun pruneTrailCache() {
        // At least minTrailHours is kept, so a span of -1 (not yet loaded) or 0 still prunes
        // against a 1h window.
        val maxHours = maxOf(cachedTrailHours, minTrailHours)
        val cutoffMillis = System.currentTimeMillis() - (maxHours * 3600 * 1000L)
        var removeCount = 0
        // Assumes the cache is ordered oldest first: the scan stops at the first entry inside the
        // window, and everything before it is removed in one range clear.
        while (removeCount < trailCache.size && trailCache[removeCount].timestamp.toTimestamp() < cutoffMillis) {
            removeCount++
        }
        if (removeCount > 0) {
            trailCache.subList(0, removeCount).clear()
            AppLogger.logger.info("Local trail cache: pruned $removeCount positions older than the ${maxHours}h window")
        }
    }

    suspend fun removeRedundantPositions(
        localDeviceId: Long,
        cleanedPositions: List<PozCore>,
        savedPositions: List<MainUserPozSecDto>
    ) {
        try {
            // Rows are matched to cleaned positions by their ISO timestamp string, so rows that
            // failed to decrypt are absent from this set and get deleted along with the redundant
            // ones.
            val cleanedIsoTimestamps = cleanedPositions.map { it.timestamp.toIsoDateTime() }.toSet()
            // Find entries in DB whose timestamps are not present in cleanedPositions
            val dto = savedPositions.filter { it.timestamp !in cleanedIsoTimestamps }
            val redundantTimestamps = dto.map { it.timestamp }
            if (redundantTimestamps.isNotEmpty()) {
                 database.mainUserPozSecDao().deleteByTimestamps(localDeviceId, redundantTimestamps)
                AppLogger.logger.info("[CLEANUP] main-user: removed ${redundantTimestamps.size} redundant positions from database after proximity cleanup")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("[CLEANUP] main-user: failed to update database after proximity cleanup", throwable = e)
            // Non-fatal: log but don't crash
        }
    }

}
