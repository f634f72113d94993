/*
 * Loads stored rules, cached devices and POIs for rendering, then refreshes the counts; any
 * failure is logged and replaced by the empty rules view.
 */
package geofencing

import logging.AppLogger
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment

suspend fun GeoFencingManagerFragment.loadGeofenceRules() {
    try {
        val rules = _geoFenceRequestStorage.getAll()
        val monitors = _storageHub.memberStore.getCachedDevices()
        val pois = _storageHub.mapStore.getAllPois()

        renderRules(rules, monitors, pois)
        // Reached only after renderRules returns, so a rendering failure leaves the counts not
        // updated.
        updateCounts(rules)

    } catch (e: Exception) {
        AppLogger.logger.error("Failed to load geofencing rules", arrayOf<Any>(), e)
        showEmptyRules()
    }
}
