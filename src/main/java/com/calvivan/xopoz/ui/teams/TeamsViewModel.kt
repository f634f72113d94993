/*
 * Keeps the teams screen's map from each team to its devices, filled either from the local stores
 * or from the API. loadFromCache joins cached teams with cached devices by teamSecId.
 * refreshFromApi fetches the teams, then each team's devices, writing successful results into the
 * stores before publishing them. Both paths refill the shared teamDevices map and post a copy of
 * it through _teams. Both also fill currentUser from MainUser on first use.
 */
package com.calvivan.xopoz.ui.teams

import logging.AppLogger
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.AndroidViewModel
import api.ApiFailure
import api.ApiSuccess
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import app.storage.StorageHub
import app.storage.SyncRepository
import app.teams.pushTeamUpdateAction
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.model.User
import kotlin.coroutines.cancellation.CancellationException

class TeamsViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Set only by the two load methods when still uninitialized; reading it before either has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var currentUser: User

    private val _teams = MutableLiveData<Map<TeamInfo, List<TeamDeviceCore>>>()
    /**
     * teams and mutableTeams both expose the same MutableLiveData as _teams, so outside code can
     * also set its value.
     */
    val teams: MutableLiveData<Map<TeamInfo, List<TeamDeviceCore>>> = _teams
    val mutableTeams get() = _teams

    val networkMonitor = SecureKeyStore(application)
    val teamRepository = ApiClientProvider.create(networkMonitor)
    /**
     * Working map refilled on each load; observers receive toMap() copies, so a later clear() here
     * does not empty a value already posted.
     */
    val teamDevices = mutableMapOf<TeamInfo, List<TeamDeviceCore>>()

    val teamCacheDao = StorageHub.getInstance().prefStore
    val database = XopozDatabase.getDatabase(
        application,
        application.cacheDir
    )
    val deviceCacheDao = StorageHub.getInstance().memberStore

    /** SyncRepository's cache of the team devices and positions (warmUp() invalidates it). */
    val teamDeviceCache = SyncRepository

    suspend fun refreshTeams() = refreshFromApi()

    suspend fun syncTeamUpdate(teamId: String, teamInfo: TeamInfo, teamName: String) =
        pushTeamUpdateAction(teamId, teamInfo, teamName)

    /** The team's or device's map visibility, kept in the visibility file that the map reads. */
    fun updateTeamVisibility(team: TeamInfo, isVisible: Boolean) =
        StorageHub.getInstance().vizStorage.setTeamVisibility(team.secId, isVisible)

    fun updateDeviceVisibility(device: TeamDeviceCore, isVisible: Boolean) =
        StorageHub.getInstance().vizStorage.setDeviceVisibility(device.teamSecId, device.deviceSecId, isVisible)

    override fun onCleared() {
        AppLogger.logger.info("TeamsViewModel cleared")
    }

    /**
     * Returns an empty map when no teams are cached or when anything throws, and leaves the posted
     * value unchanged in those cases.
     */
    suspend fun loadFromCache(): Map<TeamInfo, List<TeamDeviceCore>> {
        try {
            if (!::currentUser.isInitialized)
                currentUser = MainUser.currentUser

            val teams = teamCacheDao.loadTeams()
            if (teams == null) return emptyMap()

            val members = deviceCacheDao.getCachedDevices()
            // Teams with no cached devices still appear with an empty list, and devices whose
            // teamSecId matches no team are dropped. For example, teams A and B with devices
            // tagged A, A and C give A with two devices and B with none.
            val teamMembersMap = teams.associateWith { team ->
                members.filter { it.teamSecId == team.secId }
            }

            teamDevices.clear()
            teamDevices.putAll(teamMembersMap)
            // LiveData.setValue must run on the main thread, so this coroutine has to be resumed
            // there.
            _teams.value = teamDevices.toMap()

            val totalMembers = teamMembersMap.values.sumOf { it.size }
            AppLogger.logger.info(
                "Teams loaded from cache: ${teamMembersMap.size} teams, $totalMembers total devices"
            )
            return teamMembersMap.toMap()
        } catch (e: Exception) {
            AppLogger.logger.error("Error loading teams from cache", e)
            return emptyMap()
        }
    }

    suspend fun refreshFromApi() {
        AppLogger.logger.info("refreshFromApi()")
        // Without network the method returns at once, keeping the posted map and skipping the
        // cache fallback.
        if (!networkMonitor.isNetworkAvailable()) {
            AppLogger.logger.warn("Network unavailable, skipping API refresh")
            return
        }
        if (!::currentUser.isInitialized) {
            currentUser = MainUser.currentUser
        }
        try {
            val teams = when (val result = teamRepository.getTeams()) {
                is ApiSuccess -> {
                    // Saved before use so that a later API failure can fall back to this list.
                    teamCacheDao.saveTeams(result.value)
                    AppLogger.logger.info("refreshFromApi: Got ${result.value.size} teams from API")
                    result.value.forEachIndexed { index, team ->
                        AppLogger.logger.info("    + team[$index]: '${team.teamName}' (secId=${team.secId}, isAdmin=${team.isAdmin})")
                    }
                    result.value
                }
                is ApiFailure -> {
                    AppLogger.logger.warn("refreshFromApi: Failed to get teams from API: ${result.message}")
                    // May be null when nothing is cached, which leads to the clearing branch
                    // below.
                    teamCacheDao.loadTeams()
                }
            }

            // An empty list from the API is not null: the loop then adds nothing and an empty map
            // is posted further down.
            if (teams == null) {
                teamDevices.clear()
                _teams.value = emptyMap()
                AppLogger.logger.debug("No teams available from API")
                return
            }

            val updatedTeamDevices = mutableMapOf<TeamInfo, List<TeamDeviceCore>>()
            for (team in teams) {
                when (val result = teamRepository.getTeamDevices(teamSecId = team.secId)) {
                    is ApiSuccess -> {
                        val devices = result.value
                        deviceCacheDao.updateTeamMembers(team.secId, devices, DateTime.now())
                        // Read back from the store after the update, so the posted list is what
                        // the store now holds.
                        updatedTeamDevices[team] = deviceCacheDao.getDevicesForTeam(team.secId)
                    }
                    is ApiFailure -> {
                        AppLogger.logger.warn("Failed to get team devices for ${team.secId}: ${result.message}")
                        // Preserve cached devices for this team if available
                        val cached = deviceCacheDao.getDevicesForTeam(team.secId)
                        // A team whose fetch fails and has no cached devices is left out of the
                        // map entirely, unlike in loadFromCache.
                        if (cached.isNotEmpty()) {
                            AppLogger.logger.info("Using ${cached.size} cached devices for team ${team.secId}")
                            updatedTeamDevices[team] = cached
                        }
                    }
                }
            }

            // Only update if we gathered at least one team; otherwise preserve cached state
            if (updatedTeamDevices.isEmpty() && teams.isNotEmpty()) {
                AppLogger.logger.warn("All device fetches failed, preserving cached state")
                return
            }

            teamDevices.clear()
            teamDevices.putAll(updatedTeamDevices)
            _teams.value = teamDevices.toMap()
            val totalDevices = updatedTeamDevices.values.sumOf { it.size }
            AppLogger.logger.debug("Teams refreshed from API: ${updatedTeamDevices.size} teams, $totalDevices total devices")
        } catch (e: CancellationException) {
            // Rethrown so cancellation stops the coroutine instead of falling back to the cache.
            throw e
        } catch (e: Exception) {
            AppLogger.logger.error("Exception while refreshing teams from API", e)
            // Any other failure, including a store write, republishes the cached state instead.
            loadFromCache()
        }
    }
}
