package app.map.team

import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import org.osmdroid.util.GeoPoint

/**
 * Loads the cached team device locations and draws their trails and markers on the map.
 */
suspend fun MapFragment.loadTeamTrails(){
    if (!hasCurrentUser()) return
    try {
        val sharedDevices = _teamLocationCache.getCachedDevices()

        if (sharedDevices.isEmpty()) {
            // Null rather than an empty list; the summary log then reports 0 visible.
            sharedDeviceList = null
            Logger.i("No team device data available from API")
        } else {
            // Keep only the devices that are visible on the map.
            val filtered = filterVisibleTeamDevices(sharedDevices)
            // Holds the filtered list before dedup, so visible counts may include cross-team
            // duplicates.
            sharedDeviceList = ArrayList(filtered)
            // Remove devices that appear more than once across teams.
            val deduplicated = dedupSharedDevicesByMostRecent(filtered)

            Logger.i("Successfully loaded ${filtered.size} visible team device locations " +
                    "(${sharedDevices.size} total, ${deduplicated.size} after cross-team dedup)")

            // --- Fetch all trails in parallel, then draw them ---
            if (isRunning){
                val trails = withContext(Dispatchers.Default) {
                    loadTeamDevicesScope(devices = deduplicated, fragment = this@loadTeamTrails)
                }
                // Each triple holds the name, trail points and the device colour, handed to the
                // drawer.
                for ((name, points, isOnline) in trails) {
                    _historyLineDrawer.DrawTrail(binding.mapView, name, points,isOnline)
                }
                binding.mapView.invalidate()
            }
            refreshTeamMarkers(deduplicated)

            // --- Auto-center on tracked device if one is selected ---
            if (trackingMode == TrackingMode.TrackingUser &&
                trackedMemberId.isNotEmpty()) {
                // Searches all cached devices, so a tracked device removed by the visibility
                // filter is still centered on.
                val trackedDevice = sharedDevices.find { it.memberId == trackedMemberId }
                val location = trackedDevice?.latestPosition
                if (location != null) {
                    val geoPoint = GeoPoint(
                        location.latitude,
                        location.longitude
                    )
                    binding.mapView.controller.animateTo(geoPoint)
                    Logger.i("Auto-centered on tracked device $trackedMemberId: location=AVAILABLE")
                }
            }
        }

        updateGpsStatusUi()

        Logger.i(
            "MapFragment: Team device data refreshed: ${sharedDevices.size} total, " +
            "${sharedDeviceList?.size ?: 0} visible"
        )
        // Update circle visibility
        updateTrailCircleVisibility()
    } catch (e: Exception) {
        // Any failure ends the refresh here, skipping GPS status and circle visibility updates.
        Logger.e("MapFragment: Failed to DrawTrailOfTeam", e)
    }
}

/** The coroutine block of MapFragment.startHistoryCollect: [loadTeamTrails]. */
class TeamTrailLoader(private val fragment: MapFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.loadTeamTrails()
}
