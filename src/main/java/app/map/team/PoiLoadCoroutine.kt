/*
 * Gets POI groups from reloadPoiListCoroutine on the IO dispatcher, stores them in poiGroups and
 * redraws the display; any Exception is logged rather than thrown.
 */
package app.map.team

import app.logging.AppLogger
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MapFragment.poiLoadCoroutine() {
    try {
        val processedGroups = withContext(Dispatchers.IO) {
            reloadPoiListCoroutine()
        }

        poiGroups = processedGroups
        updatePoiDisplay()

        // Sums points across groups, e.g. groups of 3 and 4 points give 7.
        val totalPoints = processedGroups.sumOf { it.points.size }
        AppLogger.logger.info("Loaded and processed $totalPoints Points of Interest in ${processedGroups.size} groups")
    } catch (e: Exception) {
        AppLogger.logger.error("Failed to load Points of Interest", e)
    }
}
