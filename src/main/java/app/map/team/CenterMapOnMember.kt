package app.map.team

import android.widget.Toast
import app.util.AppLogger
import app.util.ToastHelper
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.ui.map.MapFragment
import org.osmdroid.util.GeoPoint

//this is the function for centering the map on a team member
suspend fun centerMapOnMember(fragment: MapFragment, memberId: String) {
    try {
        // First try to find the device in current shared device list by memberId
        val currentDevices = fragment.sharedDeviceList
        val device = currentDevices?.find { it.memberId == memberId }
        
        // A null sharedDeviceList is treated like a missing member, so the user gets a toast and
        // tracking is left unchanged.
        if (device == null) {
            AppLogger.logger.warn("Device not found for member ID: $memberId")
            Toast.makeText(fragment.requireContext(), "Member location not available", Toast.LENGTH_SHORT).show()
            return
        }
        
        // Set tracking mode to the specific member
        fragment.trackingMode = TrackingMode.TrackingUser
        fragment.trackedMemberId = memberId
        fragment.updateMapModeIndicator()
        AppLogger.logger.debug("Set tracking mode for member: $memberId (device: ${device.displayName}, user: ${device.ownerDisplayName})")
        
        val latestPosition = device.latestPosition
        
        if (latestPosition == null) {
            // Fallback: try to find member in team locations using getCachedDevices()
            val teamLocations = try {
                // A failed cache read is handled like an empty cache, so the user gets the "not
                // available" toast.
                fragment._teamLocationCache.getCachedDevices()
            } catch (e: Exception) {
                AppLogger.logger.error("Failed to load team device data from file", e)
                emptyList<TeamDeviceCore>()
            }
            val memberLocation = teamLocations.find { it.memberId == memberId }
            if (memberLocation != null) {
                val cachedPosition = memberLocation.latestPosition
                // If the cached entry has no position either, the function returns without moving
                // the map and without a toast.
                if (cachedPosition != null) {
                    val lat = cachedPosition.latitude
                    val lon = cachedPosition.longitude
                    val geoPoint = GeoPoint(lat, lon)
                    fragment.binding!!.mapView.controller.animateTo(geoPoint)
                    
                    // Update tracked member ID and refresh markers to show circle around tracked device
                    fragment.sharedDeviceList?.let { devices ->
                        fragment.refreshTeamMarkers(devices)
                    }
                    
                    fragment.refreshMapOverlays()
                    
                    AppLogger.logger.debug("Map centered on member $memberId at location=AVAILABLE (from cached data)")
                }
                return
            } else {
                Toast.makeText(fragment.requireContext(), "Member location not available", Toast.LENGTH_SHORT).show()
                AppLogger.logger.warn("Member $memberId not found in team locations")
                return
            }
        }
        
        // Center map on the member's location
        val geoPoint = GeoPoint(latestPosition.latitude, latestPosition.longitude)
        // animateTo only pans the map, so the current zoom level is kept.
        fragment.binding!!.mapView.controller.animateTo(geoPoint)
        
        // Keep current zoom level (do not change zoom when centering on member)
        AppLogger.logger.info("Keeping current zoom level: ${fragment.currentZoom}")
        
        // Update tracked member ID and refresh markers to show circle around tracked device
        fragment.sharedDeviceList?.let { devices ->
            fragment.refreshTeamMarkers(devices)
        }
        
        fragment.refreshMapOverlays()
        
        AppLogger.logger.debug("Map centered on member $memberId at location=AVAILABLE")
    } catch (e: Exception) {
        // Any failure is reported to the user as a toast instead of being propagated to the
        // caller.
        AppLogger.logger.error("Error centering map on member $memberId", e)
        ToastHelper.showToast(fragment, "Error centering on member", Toast.LENGTH_SHORT)
    }
}
