/*
 * Saves a geofence from the fragment's current selections and sends one request for every pair of
 * target and selected point. Targets are whole teams, which carry a null device id, plus directly
 * chosen devices that still appear in the cached team devices. Each pair is stored first, and the
 * returned id is then sent. On success it logs the counts, shows a toast and closes the drawer. On
 * any exception it shows an error toast instead.
 */
package geofencing

import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoZone
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment
import logging.AppLogger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class GeoFenceSaver(private val fragment: GeoFencingFragment) : suspend (CoroutineScope) -> Unit {
    /** The shape ActionClickListener (geofence save) builds it in, as the coroutine block it launches. */
    constructor(fragment: GeoFencingFragment, completion: Continuation<*>?) : this(fragment)

    override suspend fun invoke(scope: CoroutineScope) = save()
    
    suspend fun save() {
        try {
            // Own device ID, sent as the requester
            val requesterId = fragment._envData.getActiveDevSecId() ?: ""
            // Any text other than these two exact, case-sensitive strings maps to ENTER, and so
            // does null.
            val geoFenceEvent = when (fragment.triggerEvent) {
                "leaves" -> GeoFenceEvent.LEAVE
                "enters or leaves" -> GeoFenceEvent.ENTER_OR_LEAVE
                else -> GeoFenceEvent.ENTER
            }
            
            val deviceCores = fragment._teamLocationCache.getCachedDevices()
            var messagesSent = 0

            val allTargets = mutableListOf<Pair<String, String?>>()
            // Whole-team selections are added with a null device id and are not checked against
            // the cache.
            fragment.selectedMemberIds.forEach { teamId -> allTargets.add(teamId to null) }
            fragment.selectedPoiEntries.values.forEach { entry ->
                val teamId = entry.first
                val deviceId = entry.second
                // A direct selection is kept only if the cache still lists this exact pair of team
                // and device. Otherwise it is logged and dropped.
                if (deviceCores.any { it.teamSecId == teamId && it.deviceSecId == deviceId }) {
                    allTargets.add(teamId to deviceId)
                } else {
                    AppLogger.logger.warn("Geofence: skipping member $deviceId — no longer in team_devices for team $teamId")
                }
            }

            // A point is kept only if its key, external_<group index>_<point name>, is in
            // selectedPoiIds. Two points with the same name in one group share a key, so they are
            // selected together.
            val geoFenceRequests = fragment.pendingPoiGroups.flatMap { (index, group) -> group.points.filter { fragment.selectedPoiIds.contains("external_${index}_${it.name}") } }
            // Every target is paired with every point. For example, 2 targets and 3 points give 6
            // saved configs and 6 sends, so messagesSent ends as allTargets.size times
            // geoFenceRequests.size.
            allTargets.forEach { (teamId, deviceId) ->
                geoFenceRequests.forEach { geoFenceRequest ->
                    val geoZone = GeoZone(geoFenceRequest.latitude, geoFenceRequest.longitude, geoFenceRequest.radius)
                    // The config is saved before sending so that its returned id can go into the
                    // request. If sending throws, this config stays saved and the loops stop.
                    val geoRequestId = fragment._geoFenceRequestStorage.saveConfig(
                        geoFenceEvent = geoFenceEvent,
                        geoZone = geoZone,
                        targetDeviceSecId = deviceId,
                        requesterDeviceSecId = requesterId,
                        targetTeamSecId = teamId
                    )
                    GeoFencingFragment.sendGeoFenceRequest(
                        fragment,
                        geoRequestId, deviceId, teamId, requesterId, geoZone, geoFenceEvent
                    )
                    messagesSent++
                }
            }
        // totalCount counts selected points, not messages.
        val totalCount = geoFenceRequests.size
        AppLogger.logger.debug("[NAV] GeoFence configuration saved successfully:")
        AppLogger.logger.debug("[NAV] - Fanout teams: ${fragment.selectedMemberIds.size}")
        // This counts every direct selection, including those skipped above for missing from the
        // cache.
        AppLogger.logger.debug("[NAV] - Direct members: ${fragment.selectedPoiEntries.size}")
        AppLogger.logger.debug("[NAV] - POIs: $totalCount")
        AppLogger.logger.debug("[NAV] - Setup messages created: $messagesSent")
        android.widget.Toast.makeText(
            fragment.requireContext(),
            "GeoFence created! $messagesSent request(s) sent for $totalCount location(s).",
            android.widget.Toast.LENGTH_LONG
        ).show()
        // The drawer closes only after a successful save, and only when the host activity is
        // MainActivity.
        val activity = fragment.activity
        if (activity is com.calvivan.xopoz.MainActivity) activity.closeDrawerFragment()
        } catch (e: Exception) {
            AppLogger.logger.error("Error saving geofence configuration to database", emptyArray(), e)
            android.widget.Toast.makeText(
                fragment.requireContext(),
                "Failed to create geofence: ${e.message}",
                android.widget.Toast.LENGTH_LONG
            ).show()
        }
    }
}
