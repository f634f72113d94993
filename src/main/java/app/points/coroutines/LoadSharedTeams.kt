package app.points.coroutines

import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import com.calvivan.xopoz.ui.points.PointsFragment

/**
     * Load shared teams from server and display them
     */
internal suspend fun loadSharedTeams(fragment: PointsFragment) {
    try {
        val androidId = fragment._envData.getAndroidId()
        AppLogger.i("Loading teams for device: $androidId")
        
        // A fresh cache skips the API call
        if (fragment._teamInfoCache.isCacheFresh()) {
            // When the cache is fresh but loadTeams returns null, nothing is displayed and the API
            // is still skipped.
            val freshTeams = fragment._teamInfoCache.loadTeams()
            if (freshTeams != null) {
                AppLogger.i("Using ${freshTeams.size} teams from fresh cache (skipping API)")
                fragment.displaySharedTeams(freshTeams)
            }
            return
        }
        
        val result = fragment._apiService.getTeams()
        
        when (result) {
            is ApiSuccess -> {
                val teamsList = result.data
                AppLogger.i("Loaded ${teamsList.size} teams from API")
                
                // Cache teams for fallback in case API fails later
                fragment._teamInfoCache.saveTeams(teamsList)
                
                // Saved before display so later API failures or exceptions can fall back to this
                // list.
                fragment.displaySharedTeams(teamsList)
            }
            is ApiFailure -> {
                AppLogger.w("Failed to load teams from API: ${result.message}")
                
                // Fallback without cache validity checks - we already know API failed
                // Load teams directly from any available cache regardless of age
                val cachedTeams = fragment._teamInfoCache.loadTeams()
                
                // Cache is used regardless of age here; with no cache an empty list is displayed,
                // clearing the shared teams.
                if (cachedTeams != null) {
                    AppLogger.i("Using ${cachedTeams.size} cached teams as fallback (obsolete cache)")
                    fragment.displaySharedTeams(cachedTeams)
                } else {
                    fragment.displaySharedTeams(emptyList())
                }
            }
        }
    } catch (e: Exception) {
        AppLogger.e("Exception while loading shared teams", e)
        
        // Also fallback here
        val cachedTeams = fragment._teamInfoCache.loadTeams()
        
        // Same fallback as an API failure, covering exceptions from the ID lookup, cache check or
        // API call.
        if (cachedTeams != null) {
            AppLogger.i("Using ${cachedTeams.size} cached teams after exception (obsolete cache)")
            fragment.displaySharedTeams(cachedTeams)
        } else {
            fragment.displaySharedTeams(emptyList())
        }
    }
}
