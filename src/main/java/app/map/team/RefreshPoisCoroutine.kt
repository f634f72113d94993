/*
 * Replaces poiGroups with the locally stored groups, read on the IO dispatcher, then redraws the
 * POI display.
 */
package app.map.team

import app.logging.AppLogger
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MapFragment.refreshPoisCoroutine() {
    try {
        val cachedGroups = withContext(Dispatchers.IO) {
            readLocalPoisCoroutine()
        }

        poiGroups = cachedGroups
        updatePoiDisplay()
    } catch (e: Exception) {
        // If the read fails, poiGroups keeps its previous value.
        AppLogger.logger.error("Failed to refresh POI display", e)
    }
}
