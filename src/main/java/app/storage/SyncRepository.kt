/*
 * Keeps team devices and their decrypted positions in an in-memory cache that lives in the
 * companion object, so every instance shares it, and keeps that cache in step with the Room
 * tables. The sync entry points (syncDifferential, updateTeamMembers) hold syncMutex, merge
 * incoming encrypted devices into the cache through addTeamDevices, and then persist them through
 * saveToDatabase. If a step throws, they clear the cache and lastSync, so the next read reloads
 * from Room. Readers go through getCachedDevices, which loads on a miss and returns copies taken
 * under the same mutex. loadDevicesWithPositionsSince, createMemoryDevices and
 * thinStartupPositions turn raw join rows into devices, decrypt them, and thin their stored
 * positions.
 */
package app.storage

import androidx.room.withTransaction
import com.calvivan.xopoz.dto.DevicePositionJoin
import com.calvivan.xopoz.dto.ITeamDeviceDao
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.CryptoCoordBlob
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.PozSec
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.TeamDeviceSec
import app.location.DeviceStore
import app.logging.AppLogger
import app.trail.ProximityCleanup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds no cache state of its own; every method reads and writes the companion fields, so two
 * instances see the same devices and sync time.
 */
class SyncRepository(
    private val envData: DeviceStore,
    internal val database: XopozDatabase,
    internal val callback: AppSettings,
) {

    /**
     * State that the sync, reset and read paths share. Changes to cachedDevices and lastSync on
     * the paths shown here are made while holding syncMutex, apart from the fast-path null checks
     * in the readers.
     */
    companion object {
        /** Cached static devices (with decrypted positions) */
        @Volatile
        internal var cachedDevices: ArrayList<TeamDeviceCore>? = null

        /** Time of the last completed sync */
        @Volatile
        internal var lastSync: DateTime? = null

        internal var loaded = false

        /** Version of the cache. */
        @Volatile
        var cacheVersion: Int = -1

        // Repository-level mutex for synchronizing syncDifferential and update operations
        internal val syncMutex = Mutex()

        /**
         * Blocks the calling thread until TeamCacheInvalidation has finished running.
         */
        @JvmStatic
        fun warmUp() {
            runBlocking {
                TeamCacheInvalidation().run()
            }
        }
    }

    /**
     * Builds in-memory devices without touching Room. Skips the active device, decrypts each
     * device with its team key and sorts its positions. A device whose key lookup or decryption
     * throws is logged and left out, and the rest are still built. An exception outside the loop,
     * for example from getActiveDevSecId, returns an empty list.
     */
    fun createMemoryDevices(devices: List<TeamDeviceSec>): ArrayList<TeamDeviceCore> {
        return try {
            val activeDevSecId = envData.getActiveDevSecId()
            val result = ArrayList<TeamDeviceCore>()

            for (device in devices) {
                try {
                    // Skip devices that match the main device (same deviceSecId)
                    if (device.deviceSecId == activeDevSecId) {
                        AppLogger.logger.info("Skipping main device ${device.deviceSecId} during memory version creation")
                        continue
                    }
                    val sym = envData.getTeamKey(device.teamSecId)
                    AppLogger.logger.debug("Decrypting ${device.pozSecs.size} positions for ${device.ownerDisplayName} ${device.deviceSecId}")
                    val decryptedPositions: ArrayList<PozCore> =
                        decryptPositions(sym, device.pozSecs, device.ticker)

                    // Sort positions by timestamp
                    if (decryptedPositions.size > 1) {
                        // Sorting is skipped for zero or one position, where the order is already
                        // fixed.
                        decryptedPositions.sortWith(PozCoreTimestampComparator(0))
                    }

                    // Create DeviceCore (memory version with decrypted positions) - NOT added to DB
                    result.add(
                        TeamDeviceCore(
                            deviceSecId = device.deviceSecId,
                            manufacturer = device.manufacturer,
                            model = device.model,
                            displayName = device.displayName,
                            ticker = device.ticker,
                            color = device.color,
                            pozCores = decryptedPositions,
                            lastActive = device.lastActive,
                            ownerSecId = device.ownerSecId,
                            ownerDisplayName = device.ownerDisplayName,
                            ownerTicker = device.ownerTicker,
                            teamSecId = device.teamSecId
                        )
                    )
                } catch (e: Exception) {
                    AppLogger.logger.error("Failed to decrypt TeamDevice for team ${device.teamSecId}, device ${device.deviceSecId}", e)
                }
            }

            result
        } catch (e: Exception) {
            AppLogger.logger.error("Error creating memory version of team devices", e)
            ArrayList()
        }
    }

    /**
     * Turns flat join rows into one TeamDeviceSec per (teamSecId, deviceSecId) pair, so a device
     * that belongs to two teams yields two entries. Device fields come from the first row of each
     * group, and each row becomes one PozSec. Example: three rows for (T1, D1) and one row for
     * (T2, D1) give two devices, with 3 and 1 positions.
     */
    suspend fun loadDevicesWithPositionsSince(lastTimestamp: String): List<TeamDeviceSec> {
        AppLogger.logger.debug("---- getDevicesWithPositionsSince($lastTimestamp)")

        val teamDeviceDao: ITeamDeviceDao = this.database.teamDeviceDao()
        val devices = teamDeviceDao.getDevicesWithPositionsSinceRaw(lastTimestamp)

        val grouped = devices.groupBy {
            Pair(it.teamSecId, it.deviceSecId)
        }

        // groupBy never creates an empty group, so rows.first() cannot throw here.
        val result = grouped.map { (_, rows: List<DevicePositionJoin>) ->
            val first = rows.first()
            TeamDeviceSec(
                deviceSecId = first.deviceSecId,
                manufacturer = first.manufacturerName,
                model = first.modelName,
                displayName = first.displayName,
                ticker = first.ticker,
                color = first.color,
                pozSecs = rows.map {
                    // A null battery level is stored as 0.
                    PozSec(
                        coordinates = CryptoCoordBlob(it.xordb64),
                        accuracy = it.accuracy,
                        timestamp = DateTime.fromIsoString(it.timestamp),
                        batteryLevel = it.batteryLevel ?: 0
                    )
                },
                lastActive = DateTime.fromTimestamp(first.lastActiveTimestamp),
                ownerSecId = first.ownerSecId,
                ownerDisplayName = first.ownerDisplayName,
                ownerTicker = first.ownerTicker,
                teamSecId = first.teamSecId
            )
        }

        return result
    }

    /**
     * Cleanup-on-load: thins every startup device in memory and deletes the dropped
     * rows in Room via ITeamPozSecDao (by team, device and timestamp).
     */

    suspend fun thinStartupPositions(result: ArrayList<TeamDeviceCore>) {
        // Room and memory are changed only when more than 100 positions would be dropped. Example:
        // thinning 500 to 420 drops 80, so the device is skipped and its memory list is left
        // untouched. Thinning 500 to 350 drops 150, so the change is persisted.
        val threshold = 100
        val startTime = System.currentTimeMillis()
        var devicesProcessed = 0
        var totalDeleted = 0
        for (deviceCore in result) {
            val originalCount = deviceCore.pozCores.size
            if (originalCount == 0) continue
            val thinned = ProximityCleanup.cleanup(deviceCore.pozCores)
            val deletedCount = originalCount - thinned.size
            if (deletedCount <= threshold) {
                AppLogger.logger.info("[CLEANUP] team-device ${deviceCore.ticker}: $originalCount -> ${thinned.size} (threshold not met, skipping DB update)")
                continue
            }
            // Kept and dropped positions are matched by their ISO timestamp string. A dropped
            // position that shares its string with a kept one is therefore not deleted.
            val thinnedTimestamps = thinned.mapTo(HashSet()) { it.timestamp.toIsoDateTime() }
            val toDeleteTimestamps = deviceCore.pozCores
                .map { it.timestamp.toIsoDateTime() }
                .filter { it !in thinnedTimestamps }
            if (toDeleteTimestamps.isEmpty()) continue
            // Deletes in batches of 500 timestamps. Example: 1,230 timestamps become chunks of
            // 500, 500 and 230.
            val ts500 = toDeleteTimestamps.chunked(500)
            try {
                val positionDao = database.teamPozSecDao()
                var sumDeleted = 0
                ts500.forEachIndexed { idx, chunk ->
                    val deleted = positionDao.deleteByTimestampsForDevice(deviceCore.teamSecId, deviceCore.deviceSecId, chunk)
                    // A count mismatch throws an IllegalStateException, which the catch below
                    // logs. The memory list is then not replaced, and this method does not roll
                    // back chunks that were already deleted.
                    check(deleted == chunk.size) { "[CLEANUP] DELETE mismatch for ${deviceCore.ticker} chunk ${idx + 1}/${ts500.size}: asked ${chunk.size} timestamps, DAO returned $deleted deleted rows" }
                    sumDeleted += deleted
                    AppLogger.logger.info("[CLEANUP] team-device ${deviceCore.ticker} chunk ${idx + 1}/${ts500.size} (${chunk.size} timestamps) -> deleted $deleted rows")
                }
                // The list is replaced in place, and only after every chunk succeeds, so the
                // memory list keeps the same identity and is left as it was if any chunk fails.
                val pozCores = deviceCore.pozCores
                pozCores.clear()
                pozCores.addAll(thinned)
                devicesProcessed++
                totalDeleted += sumDeleted
                AppLogger.logger.info("[CLEANUP] team-device ${deviceCore.ticker}: $originalCount -> ${thinned.size} (intended $deletedCount, deleted $sumDeleted across ${ts500.size} chunk(s), persisted)")
            } catch (e: Exception) {
                AppLogger.logger.error("[CLEANUP] Failed to persist startup cleanup for device ${deviceCore.deviceSecId}", e)
            }
        }
        val elapsed = System.currentTimeMillis() - startTime
        AppLogger.logger.debug("[CLEANUP] Team startup cleanup done: $devicesProcessed/${result.size} devices thinned, $totalDeleted rows removed in ${elapsed}ms")
    }

    // Add team devices to the in-memory cache and patch existing devices with new positions
    // This method only processes the provided devices, does NOT remove teams
    suspend fun addTeamDevices(teamDevices: List<TeamDeviceSec>) {
        // Loads from Room when the cache is empty. The cachedDevices!! accesses below rely on that
        // load having filled the companion field.
        if (cachedDevices == null) {
            AppLogger.logger.warn("[CACHE] reloading from Room...")
            loadDevicesFromRoom()
        }
        val activeDevSecId = envData.getActiveDevSecId()
        var newPositionsCount = 0
        for (sd in teamDevices) {
            // The active device is never cached, which matches createMemoryDevices.
            if (sd.deviceSecId == activeDevSecId) continue
            // A cached device matches only when both the device id and the team id are equal.
            val existingDevice =
                cachedDevices!!.firstOrNull { it.deviceSecId == sd.deviceSecId && it.teamSecId == sd.teamSecId }
            if (existingDevice != null) {
                // Display fields are overwritten first; manufacturer, model and ownerSecId are not
                // refreshed. If a later step throws, these updates stay applied and the device
                // adds 0 to the count.
                newPositionsCount += try {
                    existingDevice.color = sd.color
                    existingDevice.displayName = sd.displayName
                    existingDevice.ticker = sd.ticker
                    existingDevice.ownerDisplayName = sd.ownerDisplayName
                    existingDevice.ownerTicker = sd.ownerTicker
                    // Only positions strictly newer than the newest cached one are decrypted.
                    // Example: with 10:00 cached, incoming 09:59, 10:00 and 10:05 add only 10:05.
                    // A device with no cached positions takes all of them.
                    val lastKnownTimestamp =
                        existingDevice.pozCores.maxByOrNull { it.timestamp.toTimestamp() }?.timestamp
                    val newPozSecs = sd.pozSecs.filter { pozSec ->
                        lastKnownTimestamp == null || pozSec.timestamp.toTimestamp() > lastKnownTimestamp.toTimestamp()
                    }
                    if (newPozSecs.isNotEmpty()) {
                        val sym = envData.getTeamKey(sd.teamSecId)
                        val decryptedNewPositions = decryptPositions(sym, newPozSecs, sd.ticker)
                        existingDevice.pozCores.addAll(decryptedNewPositions)
                        val pozCores = existingDevice.pozCores
                        if (pozCores.size > 1) {
                            pozCores.sortWith(PozCoreTimestampComparator(0))
                        }
                        val newestTimestamp = decryptedNewPositions
                            .maxByOrNull { it.timestamp.toTimestamp() }?.timestamp
                        // lastActive only moves forward, to the newest decrypted position.
                        if (newestTimestamp != null && newestTimestamp.toTimestamp() > existingDevice.lastActive.toTimestamp()) {
                            existingDevice.lastActive = newestTimestamp
                        }
                        AppLogger.logger.info("Patched device ${existingDevice.deviceSecId}: added ${decryptedNewPositions.size} new positions")
                        decryptedNewPositions.size
                    } else {
                        0
                    }
                } catch (e: Exception) {
                    AppLogger.logger.error("Error patching device positions for ${existingDevice.deviceSecId}", e)
                    0
                }
            } else {
                // New device: every position is decrypted. This branch has no try, so a key lookup
                // failure propagates to the sync caller, which clears the cache.
                val sym = envData.getTeamKey(sd.teamSecId)
                val decryptedPositions: ArrayList<PozCore> =
                    decryptPositions(sym, sd.pozSecs, sd.ticker)
                if (decryptedPositions.size > 1) {
                    // The sort argument here is 1, while the other sorts in this class pass 0.
                    decryptedPositions.sortWith(PozCoreTimestampComparator(1))
                }
                val teamDeviceCore = TeamDeviceCore(
                    deviceSecId = sd.deviceSecId,
                    manufacturer = sd.manufacturer,
                    model = sd.model,
                    displayName = sd.displayName,
                    ticker = sd.ticker,
                    color = sd.color,
                    pozCores = decryptedPositions,
                    lastActive = sd.lastActive,
                    ownerSecId = sd.ownerSecId,
                    ownerDisplayName = sd.ownerDisplayName,
                    ownerTicker = sd.ownerTicker,
                    teamSecId = sd.teamSecId
                )
                // The device is added to the shared list itself, not to a copy.
                cachedDevices!!.add(teamDeviceCore)
                newPositionsCount += teamDeviceCore.pozCores.size
            }
        }
        AppLogger.logger.info("AddTeamDevices: ${newPositionsCount} new positions decrypted and patched to static cache")
    }

    /**
     * Decrypts each position on its own; a position that fails is logged and skipped, so the
     * result can be shorter than pozSecs.
     */
    private fun decryptPositions(
        sym: ByteArray,
        pozSecs: List<PozSec>,
        ticker: String
    ): ArrayList<PozCore> {
        val decryptedPositions = ArrayList<PozCore>()
        for (pozSec in pozSecs) {
            try {
                val decryptedPos = Krypto.decrypt(pozSec, sym!!)
                decryptedPositions.add(decryptedPos)
            } catch (e: Exception) {
                AppLogger.logger.error("Failed to decrypt position for ticker=$ticker at ${pozSec.timestamp.toIsoDateTime()}: ${e.message}")
            }
        }
        return decryptedPositions
    }

    // Sync differential: adds new devices, updates existing device positions and saves to ROOM; clears the cache on error
    suspend fun syncDifferential(teamDevices: List<TeamDeviceSec>, lastSyncTime: DateTime) {
        // The cache is updated before the database write. lastSync advances only if both succeed.
        // Any failure is logged and swallowed, the cache and lastSync are cleared, and the caller
        // gets no exception.
        syncMutex.withLock {
            try {
                addTeamDevices(teamDevices)
                saveToDatabase(teamDevices)
                lastSync = lastSyncTime
                AppLogger.logger.info("ROOM differential sync completed at: ${lastSyncTime.toHumanReadable()}")
            } catch (e: Exception) {
                AppLogger.logger.error("Failed ROOM differential save", e)
                cachedDevices = null
                lastSync = null
                AppLogger.logger.info("ROOM team devices cache cleared (static memory)")
            }
        }
    }

    /**
     * Per-team reconcile: purges the devices the server no longer lists for this team in a
     * transaction, drops them from cachedDevices, then adds and saves teamDevices.
     * Does NOT remove missing teams (no removeStaleTeams).
     */
    suspend fun updateTeamMembers(teamId: String, teamDevices: List<TeamDeviceSec>, lastSyncTime: DateTime) {
        // An empty server list is never reconciled; the local cache is kept
        if (teamDevices.isEmpty()) {
            AppLogger.logger.warn("UpdateTeamMembers team=[$teamId]: refusing to reconcile — server returned 0 devices (suspicious, local cache preserved)")
            // Returns before the mutex is taken, so neither Room nor memory is touched.
            return
        }

        val teamDeviceDao = database.teamDeviceDao()
        val positionDao = database.teamPozSecDao()
        syncMutex.withLock {
            try {
                // Step 1: purge devices the server no longer lists, in one transaction
                val deviceSecIds = teamDevices.map { it.deviceSecId }
                // The purge runs in one Room transaction and returns a pair: purged device count
                // and purged position count.
                val deletions = database.withTransaction {
                    UpdateTeamMembersTask(teamDeviceDao, teamId, ArrayList(deviceSecIds), positionDao, this@SyncRepository).run()
                }
                val (purgedDevices, purgedPozSecs) = deletions
                if (purgedDevices > 0 || purgedPozSecs > 0) {
                    AppLogger.logger.debug("UpdateTeamMembers team=[$teamId]: purged $purgedDevices stale device(s), $purgedPozSecs stale position(s)")
                }

                // Step 2: drop the team's devices the server no longer lists from the in-memory cache, then add the rest
                cachedDevices?.removeAll { it.teamSecId == teamId && it.deviceSecId !in deviceSecIds }
                addTeamDevices(teamDevices)
                saveToDatabase(teamDevices)
                lastSync = lastSyncTime
                AppLogger.logger.info("UpdateTeamMembers team=[$teamId] completed at: ${lastSyncTime.toHumanReadable()}")
            } catch (e: Exception) {
                AppLogger.logger.error("Failed UpdateTeamMembers team=[$teamId]: ${e.message}")
                cachedDevices = null
                lastSync = null
                AppLogger.logger.info("ROOM team devices cache cleared (static memory)")
            }
        }
    }

    /** Empties the in-memory team-device cache; the next read reloads it from Room. */
    suspend fun reset() = TeamCacheInvalidation().run()

    /**
     * The aliases below only delegate, so their behavior follows their targets.
     */
    suspend fun invalidateTeamLocationCache() = reset()

    suspend fun retainTeams(teamIds: Set<String>) = removeStaleTeams(teamIds)

    suspend fun getAll(): List<TeamDeviceCore> = getCachedDevices()
    suspend fun getAllDevices(): List<TeamDeviceCore> = getCachedDevices()

    /**
     * Searches every team. A device listed in two teams returns whichever entry comes first in
     * cache order, as a copy.
     */
    suspend fun findDevice(deviceSecId: String): TeamDeviceCore? {
        return getCachedDevices().firstOrNull { it.deviceSecId == deviceSecId }
    }

    // Returns the cached sync time in memory, or loads it on the IO dispatcher

    suspend fun getLastSyncTime(): DateTime? {
        // Check in-memory cache first (fast path)
        if (lastSync != null) {
            // Read without the lock; a non-null value is returned as is.
            return lastSync
        }

        // Not in memory, acquire mutex and check again before loading
        return syncMutex.withLock {
            // Double-check: another coroutine might have loaded it while we waited
            if (lastSync != null) {
                lastSync
            } else {
                // The timestamp is fetched on the IO dispatcher while the mutex is held, so
                // concurrent callers wait instead of loading twice.
                withContext(Dispatchers.IO) {
                    FetchLatestTimestampTask(this@SyncRepository).run()
                }
            }
        }
    }

    /**
     * Get all cached devices (from static memory or load from DB)
     */

    suspend fun getCachedDevices(): List<TeamDeviceCore> {
        // If already cached in memory do this
        if (cachedDevices != null) {
            // A copy of the devices and their positions, taken under the mutex, so a reader never
            // iterates a list that a sync is adding to, sorting or thinning.
            syncMutex.withLock { cachedDevices?.let { list -> return list.map { it.copy(pozCores = ArrayList(it.pozCores)) } } }
        }

        // Need to load, acquire mutex
        return syncMutex.withLock {
            // Double-check: another thread might have loaded it while we waited
            if (cachedDevices != null) {
                // Reached when the cache was null at the unlocked check, or was cleared before the
                // lock was taken. Each device is shallow-copied with a new position list, but the
                // PozCore objects inside are still shared. A null load result becomes an empty
                // list.
                cachedDevices!!
            } else {
                // Load from database
                loadDevicesFromRoom()
            }?.map { it.copy(pozCores = ArrayList(it.pozCores)) } ?: emptyList()
        }
    }

    /**
     * Runs the Room load on the IO dispatcher and returns its result, which may be null. Callers
     * already hold syncMutex or run inside a method that does, and this method takes no lock
     * itself.
     */
    private suspend fun loadDevicesFromRoom(): List<TeamDeviceCore>? {
        return withContext(Dispatchers.IO) {
            TeamDevicesLoadCoroutine(this@SyncRepository).run()
        }
    }

    /**
     * Get devices for specific team (from the cached devices)
     */

    suspend fun getDevicesForTeam(teamId: String): List<TeamDeviceCore> {
        // Filters the copied list, so changing the result never touches the cache.
        return getCachedDevices().filter { it.teamSecId == teamId }
    }

    // Remove teams that no longer exist in local teams (stale data)

    suspend fun removeStaleTeams(localTeams: Set<String>) {
        // Use mutex for the entire operation
        syncMutex.withLock {
            // The teams to remove come from Room, not from the cache. Example: Room holds {A, B,
            // C} and localTeams is {A}, so B and C are removed. With an empty localTeams, two or
            // more stored teams are all kept, but a single stored team is removed.
            try {
                val teamDeviceDao = this@SyncRepository.database.teamDeviceDao()
                val localDevices = teamDeviceDao.getAllDevices()
                val dbTeamIds = localDevices.map { it.teamSecId }.toSet()

                // Safety check: refuse to wipe 2+ local teams when the server returns 0 teams
                val teamsToDelete = when {
                    localTeams.isEmpty() && dbTeamIds.size >= 2 -> {
                        AppLogger.logger.warn(
                            "removeStaleTeams: refusing to wipe ${dbTeamIds.size} local team(s) — " +
                            "server returned 0 teams (suspicious; the N->0 shortcut is blocked, must step through 1 first)"
                        )
                        emptySet()
                    }
                    else -> {
                        // Normal case: remove teams that no longer exist on server
                        dbTeamIds - localTeams
                    }
                }

                // Each team's deletions run as separate DAO calls, outside a transaction. The
                // cache is pruned only after every team has been processed.
                if (teamsToDelete.isNotEmpty()) {
                    AppLogger.logger.debug("Removing ${teamsToDelete.size} stale team(s) from ROOM: $teamsToDelete")
                    // Delete stale teams (devices, positions, and geofences)
                    for (teamId in teamsToDelete) {
                        // Positions first, then devices, then geofences
                        database.teamPozSecDao().deletePositionsByTeam(teamId)
                        database.teamDeviceDao().deleteDevices(teamId)
                        database.geoFenceRequestDao().deleteGeoFenceRequestsForTeam(teamId)
                        AppLogger.logger.info("Deleted stale team data: $teamId")
                    }

                    // Remove deleted teams from cached in-memory list
                    cachedDevices?.removeAll { it.teamSecId in teamsToDelete }
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, so callers cannot tell whether any team was
                // removed.
                AppLogger.logger.error("Error removing stale teams", e)
            }
        }
    }

    /**
     * Save team devices to the database on the IO dispatcher.
     * Errors are passed on to the caller.
     */

    suspend fun saveToDatabase(teamDevices: List<TeamDeviceSec>) {
        // Logs the team id and ticker of every device passed in.
        AppLogger.logger.info("saveToDatabase called with ${teamDevices.size} devices: ${teamDevices.map { "${it.teamSecId}.${it.ticker}" }}")
        withContext(Dispatchers.IO) {
            // Exceptions propagate, and the sync callers rely on them to clear the cache and
            // lastSync.
            StorageHubProvider.get().saveTeamDevices(teamDevices)
        }
    }
}
