package app.location

import android.content.Context
import android.content.Intent
import app.storage.LocalLocationStorage
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.service.LocationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * Public interface for UI/External components to communicate with LocationService.
 *
 * This object provides static-like methods that forward calls to the service instance.
 */
object LocationServiceControl {

    /**
     * Check if LocationService is currently running
     */
    val isServiceRunning: Boolean
        get() = LocationService._isServiceRunning

    /**
     * Get service uptime in seconds
     */
    val serviceUptime: Long
        get() {
            // A start time of 0 means the service has not started, so 0 is returned instead of the
            // whole epoch in seconds. Example: started 90,500 ms ago gives 90.
            if (LocationService._serviceStartTime == 0L) return 0L
            return (System.currentTimeMillis() - LocationService._serviceStartTime) / 1000
        }

    /**
     * Get last known location
     *
     * @return Last location or null if service not ready or no location available
     */
    fun getLastLocation(): PozCore? {
        // The service is loaded asynchronously, so calls made before it is ready get null rather
        // than waiting.
        if (LocationService._serviceInstance == null) {
            AppLogger.info("getLastLocation(): Service not ready...")
            return null
        }
        // 2) ok we have a service, access relevant data
        val service = LocationService._serviceInstance
        // The instance is read again here, so the safe calls still give null if it was cleared
        // after the check.
        return service?._localLocationStorage?.getLastLocation3()
    }

    /**
     * Called when map becomes visible/hidden
     *
     * @param visible true when map is displayed
     */
    fun onMapVisible(visible: Boolean) {
        // Visibility changes made before the service is ready are dropped, not queued.
        if (LocationService._serviceInstance == null) {
            AppLogger.debug("onMapVisible: Service not ready, OS loads it async...")
            return
        }

        // 2) ok we have a service, access relevant data
        val service: LocationService? = LocationService._serviceInstance

        val gpsEngine: GpsEngine = LocationService._serviceInstance!!._gpsEngine

        AppLogger.debug("PowerMode: ${gpsEngine.powerMode.mode}")
        AppLogger.debug("onMapVisible: $visible")
        gpsEngine.powerMode.mapVisible = visible

        if (visible) {
            // Map visible: switch to ACTIVE mode
            gpsEngine.powerMode.setMode(PowerMode.MODE_ACTIVE)
        } else {
            // Map hidden: revert to POWER_SAVE
            gpsEngine.powerMode.revertToPowerSave()
        }

        // Remember map visibility in the service
        service!!._isMapVisible = visible

        // Calc new interval based on higher frequency if visible
        var intervalMs: Long = if (visible) {
            // A visible map always polls every 10 s. A hidden map uses the settings period, for
            // example 5 minutes gives 300,000 ms.
            10 * 1000L // 10 sec (high frequency)
        } else {
            // Get refresh period from settings (convert minutes to ms)
            (service!!._settingsStorage.refreshPeriodMinutes * 60 * 1000L)
        }
        // This throws if the handler has not been created yet. The new period applies before any
        // resume or stop below.
        val handler = service!!._locationHandler!!
        handler.setRefreshPeriod(intervalMs)
        // Tracking resumes only when the map is visible, tracking time is allowed and the monitor
        // is stopped.
        if (service!!.isTrackingTimeAllowed() && visible) {
            // Start tracking on map open (if previously stopped)
            if (service!!._isLocationMonitorStopped) {
                AppLogger.debug("Need to resume tracking...")
                service!!.powerModeActive()
            }
        }

        // Stop Gps tracking while tracking time is not allowed
        if (!service!!.isTrackingTimeAllowed()) {
            AppLogger.debug("Intraday Tracking time activated => not allowed now, stopping Gps")
            service!!.stopLocationMonitor()
        }
    }

    /** The Java callers' names (static): [onMapVisible], [onRunActive]. */
    @JvmStatic fun setMapVisible(visible: Boolean) = onMapVisible(visible)
    @JvmStatic fun setRunActive(active: Boolean) = onRunActive(active)

    /**
     * Called when ROUTE preview is activated/deactivated
     *
     * @param active true when route is being previewed or navigated
     */
    fun onRunActive(active: Boolean) {
        // Only the power mode is changed here. The refresh period and the tracking state are left
        // as they are.
        if (LocationService._serviceInstance == null) {
            AppLogger.debug("onRunActive: Service not ready, OS loads it async...")
            return
        }

        val gpsEngine: GpsEngine = LocationService._serviceInstance!!._gpsEngine
        AppLogger.debug("onRunActive: $active (PowerMode: ${gpsEngine.powerMode.mode})")
        gpsEngine.powerMode.routeActive = active

        if (active) {
            // Route active: ensure ACTIVE mode
            gpsEngine.powerMode.setMode(PowerMode.MODE_ACTIVE)
        } else {
            // Route ended: revert to POWER_SAVE
            gpsEngine.powerMode.revertToPowerSave()
        }
    }

    /**
     * Start the LocationService from UI/External components.
     *
     * Checks if service is already running to prevent duplicate starts.
     *
     * @param context Application context for starting the service
     */
    fun startService(context: Context) {
        // Repeated start requests are ignored while the running flag is set.
        if (LocationService._isServiceRunning) {
            AppLogger.warn("LocationService already running, ignoring start request")
            return
        }

        val intent = Intent(context, LocationService::class.java)
        // Android requires a service started this way to call startForeground soon after, or the
        // system stops it.
        context.startForegroundService(intent)
        AppLogger.debug("LocationService start requested")
    }

    /**
     * Stop the LocationService from UI/External components.
     *
     * @param context Application context for stopping the service
     */
    fun stopService(context: Context) {
        // No running check is done, because stopping a service that is not running has no effect.
        val intent = Intent(context, LocationService::class.java)
        context.stopService(intent)
        AppLogger.debug("LocationService stop requested")
    }

    /**
     * Load cached team locations from persistent storage.
     *
     * @return The own stored positions (PozCore) or empty list
     */
    suspend fun loadCachedTeamLocations(): List<PozCore> {
        // Without a service this returns an empty list, so a missing service and an empty history
        // look the same.
        if (LocationService._serviceInstance == null) {
            return emptyList()
        }

        val service: LocationService? = LocationService._serviceInstance
        val locationStorage: LocalLocationStorage = service!!._gpsEngine.locationStorage
        // The file is read off the main thread, and a null result becomes an empty list.
        return withContext(Dispatchers.IO) { locationStorage.loadHistory() } ?: emptyList()
    }

    /**
     * Check if location history file exists (from previous sessions)
     *
     * @return true if history file contains locations
     */
    suspend fun hasStoredLocations(): Boolean {
        // Without a service this returns false without looking at the file.
        if (LocationService._serviceInstance == null) {
            return false
        }

        // 2) ok we have a service, access relevant data
        val service: LocationService? = LocationService._serviceInstance
        val localLocationStorage: LocalLocationStorage = service!!._gpsEngine.locationStorage
        val result = withContext(Dispatchers.IO) { localLocationStorage.historyFileExists() }
        return result
    }
}
