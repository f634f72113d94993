package app.points.coroutines

import app.logging.AppLogger
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
     * Load cached POIs from local storage and display them
     */
    internal suspend fun loadAndShowPoints(fragment: PointsFragment) {
        // Only the "private" tab loads; other tabs return without touching the display. Any thrown
        // exception shows the empty state instead.
        try {
            // Only load for private tab
            if (fragment.currentTab != "private") return
            
            // Load POIs from the local repository
            val pois: List<Poi> = withContext(Dispatchers.IO) {
                loadLocalPoiList(fragment)
            }
            
            // Always show data, even if empty
            fragment.displayPointsByFolder()
            
            AppLogger.i("Loaded and displayed ${pois.size} points")
        } catch (e: Exception) {
            AppLogger.e("Error loading and displaying points", e)
            fragment.showEmptyState()
        }
    }
