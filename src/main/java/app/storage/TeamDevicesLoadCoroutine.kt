/*
 * Refreshes the shared team-device cache held in SyncRepository's static fields from the Room
 * database. run first compares the current trail span in hours with cacheVersion and clears
 * cachedDevices and lastSync when it changed. It then rebuilds lastSync from the newest stored
 * timestamp and loads only devices with positions inside the span. The result is stored in
 * cachedDevices and returned, or null if any step throws.
 */
package app.storage

import app.logging.AppLogger
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.TeamDeviceCore

/**
 * Loads the team devices from the Room database into [SyncRepository]'s in-memory cache.
 */
class TeamDevicesLoadCoroutine(private val repo: SyncRepository) {
    suspend fun run(): ArrayList<TeamDeviceCore>? {
        try {
            val hours = repo.callback.trailSpan.toTotalHours()

            if (SyncRepository.cacheVersion != hours) {
                AppLogger.logger.info("Team trail duration changed from ${SyncRepository.cacheVersion}h to ${hours}h - invalidating cache")
                SyncRepository.cachedDevices = null
                SyncRepository.lastSync = null
            }
            // Stored after the comparison so the next run checks against this span.
            SyncRepository.cacheVersion = hours


            val dao = repo.database.teamPozSecDao()

            // Recover lastSync from the database.
            val latestTimestamp = dao.getLatestTimestamp()
            SyncRepository.lastSync = latestTimestamp?.let { DateTime.fromIsoString(it) }

            // Only load devices that have positions within the configured trail duration
            val cutoffMillis = System.currentTimeMillis() - hours * 3600 * 1000L
            val cutoffTimestamp = DateTime.fromTimestamp(cutoffMillis).toIsoDateTime()

            val mmcodeList = repo.loadDevicesWithPositionsSince(cutoffTimestamp)
            val devices = repo.createMemoryDevices(mmcodeList)

            SyncRepository.cachedDevices = devices

            // First load: thin the just-loaded positions immediately.
            if (!SyncRepository.loaded) {
                repo.thinStartupPositions(devices)
                SyncRepository.loaded = true
            }

            val totalPositions = SyncRepository.cachedDevices!!.sumOf { it.pozCores.size }
            AppLogger.logger.info("Team devices loaded from ROOM database: ${SyncRepository.cachedDevices!!.size} devices, $totalPositions positions [AES optimized for ${hours}h trail]")
            return SyncRepository.cachedDevices
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to load all team devices from ROOM database", throwable = e)
            // On failure the cache may already be cleared or partly updated.
            return null
        }
    }
}
