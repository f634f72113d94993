/*
 * Handles each GPS fix in turn. It marks GPS active and may snap the fix to a nearby POI when the
 * device is still. It then encrypts the fix with each team's key and pushes it after a server
 * ping, saves it locally, updates movement and power mode, and may start a background retry of
 * unpushed positions. The fields below are shared state between these steps. missedPushCount is
 * raised under the engine's lock for each saved fix not confirmed for all teams, and lowered by
 * the retry coroutine after pushPendingPositionsToTeams returns true. _envData must be a
 * SecureKeyStore and _apiXopoz a RemoteApiClient, since both are cast.
 */
package app.location

import android.location.Location
import app.location.DeviceStore as EnvData
import api.RemoteApiClient
import api.ApiService
import app.storage.PoiRepository
import app.storage.LocalLocationStorage
import app.storage.TeamCache
import app.storage.AppSettings
import app.logging.AppLogger
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GpsStatus
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.PrivacyControl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * powerModeListener is only handed to PowerModeController, while locationService receives the
 * message lists returned by server pings through forwardMessages.
 */
class LocationEngine(private val _locationStorage: LocalLocationStorage, private val _settingsStorage: AppSettings, private val _poiLocalRepo: PoiRepository, private val _apiXopoz: ApiService, private val _envData: EnvData, private val _timeProvider: TimeProvider, private val _teamInfoCache: TeamCache, private val privacyControl: PrivacyControl, powerModeListener: LocationConsumer, private val locationService: LocationConsumer) {
    /**
     * Fed the stored location history after each local save to decide isMoving.
     */
    private val movementDetector = BearingCalculator(_timeProvider)
    val powerMode = PowerModeController(_timeProvider, powerModeListener)

    // The callers' names of the engine's collaborators (LocationServiceControl, the map).
    val locationStorage: LocalLocationStorage get() = _locationStorage
    val settingsStorage: AppSettings get() = _settingsStorage
    /**
     * Throws ClassCastException when the injected store is not a SecureKeyStore; the engine's own
     * methods rely on the same cast.
     */
    val envData: SecureKeyStore get() = _envData as SecureKeyStore

     /**
      * System time of the previous fix, with 0 meaning no fix yet; it is used to compute the
      * period between fixes.
      */
     var lastFixTime = 0L

     /**
      * Result of the latest ping; every path that skips pinging forces it to false.
      */
     var pingSucceeded = false

     /**
      * Set to the system time at the start of each processLocationUpdate2.
      */
     var lastUpdateTime = 0L

     /**
      * Recomputed from stored history after each local save and forced false when local saving is
      * disallowed; while true, fixes are not snapped to POIs.
      */
     var isMoving = false

     /**
      * Only changed inside synchronized(this), because the retry coroutine lowers it while updates
      * may raise it.
      */
     @Volatile var missedPushCount = 0

     /**
      * Set before the retry coroutine is launched and cleared in its finally block, so a new retry
      * starts only after the previous one ends.
      */
     @Volatile var pushInProgress = false

     @Volatile var gpsStatus = GpsStatus.INIT

     init {
     }

     /**
      * A missing network and any exception both leave pingSucceeded false; messages returned by a
      * successful or failed ping are still forwarded.
      */
     suspend fun checkNetwork() {
        try {
            if (!_envData.isNetworkAvailable()) {
                AppLogger.logger.info("CheckNetwork: No network available")
                pingSucceeded = false
                return
            }

            _apiXopoz.ping(5000).let {
                pingSucceeded = it.success
                AppLogger.logger.info("CheckNetwork: ping success=${it.success}")
                if (it.messages.isNotEmpty()) {
                    AppLogger.logger.info("CheckNetwork: Forwarding ${it.messages.size} messages")
                    forwardMessages(it.messages)
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.error("CheckNetwork: Exception - ${e.message}")
            pingSucceeded = false
        }
    }

    /**
     * Returns the closest POI whose radius contains the location, or null for an empty list, no
     * match or any error. For example, POI A (radius 50 m) at 30 m and POI B (radius 100 m) at 20
     * m gives B, while a POI at 120 m with radius 100 m is ignored.
     */
    private suspend fun findNearestPoi(location: PozCore): Poi? {
        return try {
            val pois = _poiLocalRepo.getAllPois()
            AppLogger.logger.info("Checking proximity to ${pois.size} POIs")

            var nearestPoi: Poi? = null
            var nearestDistance = Double.MAX_VALUE

            pois.forEach { poi ->
                val poiLocation = PozCore(poi.latitude, poi.longitude, 0.0f, poi.updatedAt)
                val distance = location.distanceTo(poiLocation).min

                if (distance <= poi.radius && distance < nearestDistance) {
                    nearestDistance = distance
                    nearestPoi = poi
                    AppLogger.logger.info("Found nearby POI '${poi.name}' - distance: ${distance.toInt()}m (threshold: ${poi.radius}m)")
                }
            }

            nearestPoi
        } catch (e: Exception) {
            AppLogger.logger.error("Error finding nearest POI", e)
            null
        }
    }

    /**
     * An empty list does nothing, and exceptions thrown by the consumer are logged and swallowed
     * so the caller's ping handling goes on.
     */
    fun forwardMessages(messages: List<Any?>) {
        try {
            if (messages.isNotEmpty()) {
                AppLogger.logger.info("Forwarding ${messages.size} messages to location service")
                locationService.invoke(messages)
           }
        } catch (e: Exception) {
            AppLogger.logger.error("Error forwarding messages", e)
        }
    }

    /**
     * Steps run in a fixed order: period logging, optional POI snap, team push, local save with
     * movement detection, power-mode choice, then the pending-push retry.
     */
    suspend fun processLocationUpdate2(location: Location) {
        setGpsStatus(GpsStatus.ACTIVE)

        // Compute time intervals
        val systemTimeNow = System.currentTimeMillis()
        lastUpdateTime = systemTimeNow
        val msFromLastUpdate = systemTimeNow - lastFixTime
        // Whole seconds since the previous fix; for example lastFixTime 10,000 and now 25,500 give
        // 15 s, and the first fix gives 0, which is logged as FIRST.
        val sGpsPeriod = if (lastFixTime > 0L) (msFromLastUpdate / 1000) else 0L

        // Log times
        AppLogger.logger.debug("---- processLocationUpdate() - PowerMode=${powerMode.mode}")
        AppLogger.logger.info("Location       : [${location.provider}] location=AVAILABLE, acc: ${location.accuracy}m")
        AppLogger.logger.info("Gps    time    : ${location.time} (${DateTime.fromTimestamp(location.time).toIsoDateTime()})")
        AppLogger.logger.info("System time    : $systemTimeNow (${DateTime.fromTimestamp(systemTimeNow).toIsoDateTime()})")
        AppLogger.logger.info("Actual   period: ${if(sGpsPeriod > 0L) "${sGpsPeriod}s" else "FIRST"}")
        AppLogger.logger.info("PowerMode      : ${powerMode.mode}")

        // Updated only after the period has been computed, so the log shows the gap to the
        // previous fix.
        lastFixTime = systemTimeNow

        // Location to track
        val device = (_envData as SecureKeyStore)
        device.getActiveDevSecId()
        val batteryLevel = device.getBatteryLevel().toByte()
        // The battery level is narrowed to a Byte for the PozCore.
        var currentLocation = PozCore(location.latitude, location.longitude, location.accuracy, batteryLevel = batteryLevel)

        // Check for nearby POIs
        val nearbyPoi = findNearestPoi(currentLocation)
        
        // isMoving here still holds the value from the previous fix, because it is recomputed only
        // after the save below.
        if (nearbyPoi != null && !this.isMoving) {
            AppLogger.logger.debug("Snap position to POI([${nearbyPoi.name}], radius=${nearbyPoi.radius} m)")
            // Replace current location with POI coordinates
            currentLocation = PozCore(nearbyPoi.latitude, nearbyPoi.longitude, 0.0f, batteryLevel = batteryLevel)
        }

        // Encrypt my position for my teams  and push it to DeadDrop Pozes
        var bOnAllTeams = false
        val teams = _teamInfoCache.loadTeams()

        // Checks run in order: teams, privacy permission, network, then ping; only the last branch
        // attempts a push.
        if (teams.isNullOrEmpty()) {
            AppLogger.logger.info("No teams found: Location remains private on device")
            pingSucceeded = false
        } else if (!privacyControl.isPushLocationAllowed()) {
            AppLogger.logger.info("isPushLocation: NotAllowed - skipping team push, still saving locally")
            pingSucceeded = false
            bOnAllTeams = true
        }
        else if (!_envData.isNetworkAvailable()) {
            AppLogger.logger.warn("No network available: cannot push my position")
            pingSucceeded = false
        }
        else {
            // Verify if DeadDrop Pozes is available
            _apiXopoz.ping(5000).let {
                pingSucceeded = it.success
                if (it.messages.isNotEmpty()) {
                    forwardMessages(it.messages)
                }
            }
            if (!pingSucceeded) {
                AppLogger.logger.warn("Server ping failed: cannot push my position")
            }
            else {
                bOnAllTeams = encryptForMyAllTeams(currentLocation)
            }
        }

        // Verify if local saving is enabled
        if (!privacyControl.isLocalSaveAllowed()) {
            AppLogger.logger.info("Location saving disabled by privacy settings - skipping local save")
            isMoving = false
            AppLogger.logger.info("Movement detection disabled - no location history available due to privacy settings")
        }
        else {
            // Save location to device
            AppLogger.logger.info("Saving Local Location...")
            _locationStorage.saveLocation(currentLocation, bOnAllTeams)
            AppLogger.logger.info("...Local Location saved")

            // Verify if user is moving for adaptive frequency
            val locationHistory = withContext(Dispatchers.IO) { _locationStorage.loadHistory() }
            isMoving = movementDetector.isMoving(locationHistory)

            if (!bOnAllTeams) {
                AppLogger.logger.info("..._missedPushed=${synchronized(this) { ++missedPushCount }}")
            }
        }

        // PowerMode logic
        AppLogger.logger.debug("---- Updated isMoving= $isMoving")
        // Inactive needs all three: not moving, map hidden and no active route.
        val isInactive = !isMoving && !powerMode.mapVisible && !powerMode.routeActive
        val now = System.currentTimeMillis()
        // Idle time is measured before a movement resets lastChangeTime. When inactive, 6 minutes
        // idle gives MODE_POWER_SAVE and 3 minutes keeps the current mode.
        val idleDuration = now - powerMode.lastChangeTime
        if (isMoving) {
            powerMode.lastChangeTime = now
        }

        val newMode = if (!isInactive) {
            PowerMode.MODE_ACTIVE
        } else if (idleDuration >= 5 * 60_000) {
            PowerMode.MODE_POWER_SAVE
        } else {
            powerMode.mode
        }

        // setMode is called only on a real change, so the listener is not notified repeatedly.
        if (newMode != powerMode.mode) {
            powerMode.setMode(newMode)
        }

        // Start async push if there are pending locations, not already in progress, and network is available
        if (missedPushCount > 0 && device.isNetworkAvailable()) {
            if (!pushInProgress) {
                pushInProgress = true
                // A snapshot of the counter, so fixes missed while the retry runs stay counted.
                // For example, 3 at launch and 2 more during the push give 5 − 3 = 2 after
                // success.
                val pushedCount = missedPushCount
                // The coroutine is not tied to the engine's lifetime, and the finally block clears
                // pushInProgress even when the push throws or returns false.
                GlobalScope.launch {
                    try {
                        if (pushPendingPositionsToTeams()) {
                            synchronized(this@LocationEngine) { missedPushCount -= pushedCount }
                        }
                    } finally {
                        pushInProgress = false
                    }
                }
                AppLogger.logger.info("Started async push of $missedPushCount pending positions")
            } else {
                AppLogger.logger.info("Pending position push already in progress, skipping")
            }
        }
    }

    /**
     * Returns true when there is nothing to push (user not authenticated, or teams null) and when
     * every team with a local key accepted the fix. Keyless teams are skipped and do not count, so
     * 3 teams with 1 keyless and 2 successes give true, and all-keyless gives 0 == 0, also true.
     * Any other shortfall or error gives false.
     */
    private suspend fun encryptForMyAllTeams(currentLocation: PozCore): Boolean {
        return try {
            if (!MainUser.isAuthenticated()) {
                AppLogger.logger.info("LocationEngine: User not authenticated - skipping team position push")
                return true
            }

            val teams = _teamInfoCache.loadTeams()

            if (teams == null) {
                AppLogger.logger.info("LocationEngine: No teams found - keeping GPS position private")
                return true
            }

            val device = (_envData as SecureKeyStore)
            // Filter out teams without a local crypto key
            val usableTeams = teams.filter { team ->
                val has = device.hasTeamKey(team.secId)
                if (!has) AppLogger.logger.warn("LocationEngine: Skipping team ${team.teamName}: no local crypto key (rejoin needed)")
                has
            }
            var pushedCount = 0
            usableTeams.forEach { team ->
                try {
                    val teamKey = device.getTeamKey(team.secId)
                    val encryptedPoz = Krypto.encrypt(currentLocation, teamKey)
                    AppLogger.logger.info("Push encrypted position to team: ${team.teamName} (${team.secId})")
                    val client = _apiXopoz as RemoteApiClient
                    // ApiGate exceptions become a false result for that team, while the outer
                    // catch covers key lookup and encryption failures.
                    val success = try {
                        client.apiGate.pushPozToTeam(team.secId, encryptedPoz)
                    } catch (e: Exception) {
                        AppLogger.logger.error("pushPozToTeam error in ApiGate", e)
                        false
                    }
                    if (success) pushedCount++
                } catch (e: Exception) {
                    AppLogger.logger.error("LocationEngine: Failed to push to team: ${team.teamName}", e)
                }
            }
            val success = pushedCount == usableTeams.size
            AppLogger.logger.debug("LocationEngine: Successfully pushed encrypted position to $pushedCount/${usableTeams.size} teams-with-key (${teams.size - usableTeams.size} keyless of ${teams.size}) - Success: $success")
            success
        } catch (e: Exception) {
            AppLogger.logger.error("LocationEngine: Error in team-based position pushing", e)
            false
        }
    }

    /**
     * Returns true without pushing when pushing is disallowed, teams are null or nothing is
     * pending. Otherwise it sends the whole pending batch to each keyed team, and it marks the
     * positions pushed and returns true only when all of those teams succeeded.
     */
    suspend fun pushPendingPositionsToTeams(): Boolean {
        val logger = AppLogger.logger
        return try {
            // Always check privacy settings write location first
            if (!privacyControl.isPushLocationAllowed()) {
                logger.info("pushPendingPositionToTeams: isPushLocation NotAllowed - skipping retry")
                return true
            }
            // Check if user has teams
            val teams = _teamInfoCache.loadTeams()
            if (teams == null) {
                logger.info("LocationEngine: No teams found - no pending positions to push")
                return true
            }

            // Retrieve all pending positions from local storage
            val pendingPositions = _locationStorage.getUnpushedPositions()

            if (pendingPositions.isEmpty()) {
                logger.info("LocationEngine: No pending positions to push")
                return true
            }

            logger.info("LocationEngine: Found ${pendingPositions.size} pending positions to push to ${teams.size} teams")

            // Encrypt and push each position to all teams
            val device = (_envData as SecureKeyStore)
            // Filter out teams without a local crypto key
            val usableTeams = teams.filter { team ->
                val has = device.hasTeamKey(team.secId)
                if (!has) logger.warn("Skipping team ${team.teamName}: no local crypto key (rejoin needed)")
                has
            }
            var teamPushCount = 0

            usableTeams.forEach { team ->
                try {
                    val teamKey = device.getTeamKey(team.secId)
                    // Each pending position is encrypted separately with the same team key, and
                    // the list is sent in one pushPozesToTeam call.
                    val encryptedPozes = pendingPositions.map { pos ->
                        Krypto.encrypt(pos, teamKey)
                    }

                    logger.info("Push Bulk of ${encryptedPozes.size} positions to team: ${team.teamName}")
                    val client = _apiXopoz as RemoteApiClient
                    try {
                        client.apiGate.pushPozesToTeam(team.secId, encryptedPozes)
                        // A team counts as done whenever pushPozesToTeam returns without throwing.
                        teamPushCount++
                    } catch (e: Exception) {
                        logger.error("pushPozesToTeam error in ApiGate", e)
                    }
                } catch (e: Exception) {
                    logger.error("Failed to push pending positions to team: ${team.teamName}", e)
                }
            }

            // Mark as pushed only if all teams with a key succeeded
            val allTeamsPushed = teamPushCount == usableTeams.size
            if (!allTeamsPushed) {
                logger.warn("LocationEngine: Some teams-with-key failed ($teamPushCount/${usableTeams.size}) - keeping positions as unpushed for retry")
                return false
            } else {
                // Only the list loaded at the start is marked, so positions saved during the push
                // stay unpushed for the next retry.
                _locationStorage.markAsPushed(pendingPositions)
                logger.debug("LocationEngine: Successfully pushed ${pendingPositions.size} pending positions to $teamPushCount/${usableTeams.size} teams-with-key (${teams.size - usableTeams.size} keyless of ${teams.size}) and marked as pushed")
            }
            true
        } catch (e: Exception) {
            logger.error("Error pushing pending positions to teams", e)
            false
        }
    }

     @JvmName("updateGpsStatus") // the property's own setter is setGpsStatus on the JVM
     fun setGpsStatus(newStatus: GpsStatus) {
        // The old value is read first so that changed and unchanged updates are logged at
        // different levels; the field is written either way.
        val oldValue = gpsStatus
        gpsStatus = newStatus

        if (oldValue != newStatus) {
            AppLogger.logger.debug("SET GPS STATUS CHANGED: ${oldValue} → ${newStatus}")
        } else {
            AppLogger.logger.info("SET GPS STATUS UNCHANGED: ${newStatus}")
        }
    }

    companion object
}
