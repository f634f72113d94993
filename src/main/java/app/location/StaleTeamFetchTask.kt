/*
 * Forces a team-device fetch when the team cache's last sync is absent or over an hour old. An
 * in-flight flag on the service stops overlapping runs. Each team's devices are requested since
 * that sync, or since now minus the trail span. The combined list goes to the cache in one
 * differential sync.
 */
package app.location

import api.ApiFailure
import api.ApiSuccess
import api.RemoteApiClient
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.service.LocationService
import logging.AppLogger
import kotlin.coroutines.cancellation.CancellationException

/**
 * lastSyncTime is stale when the last successful team-wide fetch is older than this.
 * A stale sync forces a full fresh team-device fetch on the next GPS update.
 */
private const val STALE_THRESHOLD_MS = 60L * 60L * 1000L

suspend fun staleTeamFetchTask(service: LocationService) {
    val lastSync = service._teamLocationCache.getLastSyncTime()
    val staleThreshold = STALE_THRESHOLD_MS
    // Age of the last sync in ms, Long.MAX_VALUE if there was none
    val lastSyncAgeMs = if (lastSync == null) {
        Long.MAX_VALUE
    } else {
        System.currentTimeMillis() - lastSync.toTimestamp()
    }
    // Example: a sync 61 minutes ago gives 3,660,000 ms, above the 3,600,000 ms threshold, so the
    // fetch runs; at exactly 60 minutes it returns here.
    val isStale = lastSyncAgeMs > staleThreshold
    if (!isStale) {
        return
    }

    // compareAndSet lets only one caller claim the flag; the finally block clears it again, also
    // after the early returns inside the try.
    if (!service._forceFetchInFlight.compareAndSet(false, true)) {
        // Another GPS callback already kicked off the same forced fetch -
        // skip, that one's already in flight.
        return
    }

    try {
        val teams = service._teamInfoCache.loadTeams()
        if (teams == null || teams.isEmpty()) return

        val trailSpanHours = service._settingsStorage.getTrailSpan().toTotalHours()
        // With no prior sync the lookback reaches back the configured trail span from now, e.g. 24
        // hours for a 24-hour span.
        val lookbackStart = lastSync
            ?: DateTime.now().addHours(-trailSpanHours)

        // Captured before any request and passed to syncDifferential as the time of this sync.
        val fetchedAt = DateTime.now()
        val deviceSecs = mutableListOf<TeamDeviceSec>()

        for (team in teams) {
            val secId = team.secId
            val result = (service._apiXopoz as RemoteApiClient).getTeamDevices(secId, lookbackStart)
            var resultSuccess = false
            var deviceSecs2: MutableList<TeamDeviceSec>? = null
            if (result is ApiSuccess<List<TeamDeviceSec>>) {
                resultSuccess = true
                deviceSecs2 = (result as ApiSuccess<List<TeamDeviceSec>?>).value as MutableList<TeamDeviceSec>?
            }
            if (!resultSuccess) {
                val result2 = result as ApiFailure<List<TeamDeviceSec>>
                AppLogger.warn("[STALE-GUARD] getDevicesOfTeam failed for $secId: ${result2.message} - aborting, lastSync unchanged so next GPS callback will retry")
                // One failed team aborts the whole run before syncDifferential, so no partial
                // result is stored.
                return

            }
            deviceSecs.addAll(deviceSecs2!!)
        }

        service._teamLocationCache.syncDifferential(deviceSecs, fetchedAt)

        var totalPositions = 0
        val it2: MutableIterator<TeamDeviceSec> = deviceSecs.iterator()
        while (it2.hasNext()) {
            totalPositions += it2.next().pozSecs!!.size
        }
        // Uses the age measured before the fetch; with no prior sync this is Long.MAX_VALUE
        // divided by 60000.
        val staleAgeMinutes = lastSyncAgeMs / 60000L
        AppLogger.debug("[STALE-GUARD] forced team-device fetch (last sync was ${staleAgeMinutes}m ago, fetched $totalPositions positions across ${deviceSecs.size} devices)")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AppLogger.error("[STALE-GUARD] forced team-device fetch failed", throwable = e)
    } finally {
        service._forceFetchInFlight.set(false)
    }
}
