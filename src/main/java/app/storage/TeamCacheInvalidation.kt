/*
 * Resets SyncRepository's cached devices, last sync and cache version while holding its syncMutex,
 * so the three fields change together for other users of that lock.
 */
package app.storage

import app.logging.AppLogger
import kotlinx.coroutines.sync.withLock

class TeamCacheInvalidation {
    suspend fun run() {
        val mutex = SyncRepository.syncMutex
        mutex.withLock {
            AppLogger.logger.debug("Team cache invalidation requested")
            SyncRepository.cachedDevices = null
            SyncRepository.lastSync = null
            SyncRepository.cacheVersion = -1
        }

    }




}
