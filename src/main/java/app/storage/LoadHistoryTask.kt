/*
 * Returns the in-memory trail held by the storage object. It rebuilds that trail first if it has
 * never been loaded, or if the configured trail span in hours no longer matches the span the cache
 * was built for.
 */
package app.storage

import app.logging.AppLogger
import com.calvivan.xopoz.model.PozCore

class LoadHistoryTask(
    private val cache: LocalLocationStorage
) {
    suspend operator fun invoke(): List<PozCore> {
        try {
            val cachedTrailDuration = cache.settings.trailSpan
            val requestedCacheDuration = cachedTrailDuration.toTotalHours()
            // A change counts only once the cache is loaded, since a first load initialises it
            // anyway.
            val durationChanged = cache.cachedTrailHours != requestedCacheDuration && cache.trailCacheLoaded

            if (!cache.trailCacheLoaded || durationChanged) {
                if (durationChanged) {
                    AppLogger.logger.debug("Trail duration changed in getLocalTrail() - re-initializing cache")
                }
                cache.initTrailCache()
            }

            val trail = cache.trailCache.toList()

            AppLogger.logger.debug(
                "Location history loaded from cache: " +
                        "${trail.size} positions (chronological order)"
            )

            return trail
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to load location history from CSV", throwable = e)
            return emptyList()
        }
    }
}
