/*
 * Reads every monitor and every POI, then hands both to renderMonitors; on any exception it logs
 * the error and falls back to the empty monitor view.
 */
package geofencing

import logging.AppLogger
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment

suspend fun GeoFencingManagerFragment.loadGeofenceMonitors() {
    try {
        val monitors = _geoFenceMonitorStorage.getAllMonitors()
        val pois = _storageHub.mapStore.getAllPois()
        renderMonitors(monitors, pois)
    } catch (e: Exception) {
        AppLogger.logger.error("Failed to load geofence monitors", arrayOf<Any>(), e)
        showEmptyMonitors()
    }
}
