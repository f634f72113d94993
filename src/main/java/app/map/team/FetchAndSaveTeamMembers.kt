package app.map.team

import api.ApiFailure
import api.ApiSuccess
import app.util.AppLogger
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.ui.map.MapFragment

//this is the function for fetching team members from the server
suspend fun fetchAndSaveTeamMembers(fragment: MapFragment) {
    AppLogger.logger.info("FetchAndSaveTeamMembers()")
    try {
        // Use cached teams if available, otherwise fetch from network.
        val teams = fragment._teamInfoCache.loadTeams()
            ?: when (val result = fragment.fetchTeams()) {
                is ApiSuccess -> {
                    // Keep the location cache limited to the freshly fetched teams
                    fragment._teamLocationCache.retainTeams(result.value.map { it.secId }.toSet())
                    result.value
                }
                is ApiFailure -> emptyList()
            }
        
        // Use last sync time from storage, or default to the configured trail duration if no previous sync
        val since = fragment._teamLocationCache.getLastSyncTime()
            ?: DateTime.now().addHours(-fragment._settingsStorage.trailDurationHours.toLong())
        // Captured before any device request, so the time handed to syncDifferential is never
        // later than the fetches it covers.
        val timestamp = DateTime.now()
        
        // Fetch team devices - collect all devices from all teams
        val allDevices = mutableListOf<TeamDeviceSec>()
        
        // A team whose request fails is logged and skipped, and the other teams' devices are still
        // synced. With no teams, syncDifferential still runs with an empty list.
        for (team in teams) {
            val apiService = fragment._apiXopoz
            when (val result = apiService.getTeamDevices(team.secId, since)) {
                is ApiSuccess -> {
                    allDevices.addAll(result.value)
                    AppLogger.logger.info("Fetched ${result.value.size} devices for team ${team.secId}")
                }
                is ApiFailure ->
                    AppLogger.logger.warn("Failed to fetch team devices for ${team.secId}: ${result.reason}")
            }
        }
        
        // Apply differential sync
        fragment._teamLocationCache.syncDifferential(allDevices, timestamp)
        
        AppLogger.logger.info("Fetched and saved ${allDevices.size} team devices from ${teams.size} teams to team cache")
    } catch (e: Exception) {
        // Any exception here, including one thrown by a cache lookup, skips syncDifferential and
        // is only logged, not rethrown.
        AppLogger.logger.error("Error in FetchAndSaveTeamMembers", e)
    }
}
