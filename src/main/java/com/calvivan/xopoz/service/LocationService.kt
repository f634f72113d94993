/*
 * Runs a foreground location-tracking service. onCreate builds the environment, notification
 * channels, stores, API client, GpsEngine and GpsLocationHandler, then registers receivers, a
 * significant-motion trigger and a 15-minute WorkManager poll. Fixes arrive on a background
 * HandlerThread through the handler into handleLocationUpdate, which writes a liveness file and
 * launches ping, sonar and team-fetch coroutines on serviceScope. GpsEngine calls back through
 * onPowerModeChanged, which switches between GPS plus network and network-only updates, and
 * through processMessages, which deduplicates, decrypts and dispatches messages by type. Geofence
 * zones and their rows are swapped and read together under one mutex, and onDestroy tears down in
 * reverse.
 */
package com.calvivan.xopoz.service

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetFileDescriptor
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.TriggerEventListener
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import api.ApiXopoz
import com.calvivan.xopoz.dto.GeoFenceMonitorDto
import com.calvivan.xopoz.model.AlarmParam
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.GeoZone
import com.calvivan.xopoz.model.GpsStatus
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.model.NotificationPriority
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.PrivacyControl
import com.calvivan.xopoz.model.StringParam
import com.calvivan.xopoz.model.XopozNotification
import com.calvivan.xopoz.ui.ring.RingActivity
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import logging.logger
import messaging.MessageWorkScheduler
import network.ApiFactory
import app.location.SecureKeyStore as EnvData
import service.GeoFenceAlarm
import app.location.GeoFenceMonitor
import service.GpsEngine
import service.GpsLocationHandler
import service.KillDetector
import service.MonitoredZone
import app.location.MotionTriggerListener
import service.NotifyManager
import service.PowerMode
import service.ServicePool
import service.ServiceStateReceiver
import app.location.SonarSoundReceiver
import app.location.LocationServiceControl
import app.location.refreshGeoFencesTask
import service.TimeProvider
import app.storage.StorageHub
import app.storage.GeoFenceMonitorStorage
import app.storage.LocalLocationStorage
import app.storage.MsgSecStorage
import app.storage.PoiRepository
import app.storage.AppSettings
import app.storage.TeamCache
import app.storage.SyncRepository

/**
 * Foreground service for background location tracking and message processing
 */
class LocationService : Service() {

    /**
     * Built in onCreate from the attribution context; the system managers used by this class
     * (location, power, activity, battery, sensor) are read through its .value properties.
     */
    lateinit var _servicePool: ServicePool
    /**
     * Assigned once in onCreate: an attribution context tagged "gps_tracking" on API 31 and later,
     * otherwise the service itself. internalStop also uses it to build the stop intent and a
     * second ServicePool.
     */
    private lateinit var _gpsTrackingContext: Context // Context with GPS tracking attribution for API 31+

    /**
     * Created in onCreate only after every store, the API client, the time provider and
     * _privacyControl exist, because its constructor takes all of them.
     */
    lateinit var _gpsEngine: GpsEngine
    /**
     * Stays null only when GpsLocationHandler construction throws, and in that case onCreate
     * rethrows. The same instance is the listener passed to requestLocationUpdates and
     * removeUpdates, so removal matches every registration made with it.
     */
    var _locationHandler: GpsLocationHandler? = null

    /**
     * Shared by GpsEngine and GeoFenceMonitor, so both read time from the same source.
     */
    private lateinit var _timeProvider: TimeProvider
    lateinit var _settingsStorage: AppSettings
    lateinit var _localLocationStorage: LocalLocationStorage
    lateinit var _teamInfoCache: TeamCache
    lateinit var _teamLocationCache: SyncRepository
    private lateinit var _poiLocalRepo: PoiRepository
    lateinit var _msgSecStorage: MsgSecStorage
    lateinit var _geoFenceMonitorStorage: GeoFenceMonitorStorage
    private lateinit var _geoFenceMonitor: GeoFenceMonitor
    /**
     * Whole list of active monitor rows, replaced in one assignment by refreshGeoFenceZones.
     * evaluateGeoFences looks up each alarm's geofenceId in this list to find the team and the
     * requester to notify.
     */
    @Volatile private var _geoFenceRows: List<GeoFenceMonitorDto> = emptyList()
    /**
     * Guards _geoFenceMonitor's zones and _geoFenceRows together, so an evaluation never pairs
     * alarms from new zones with an older row list, or the reverse.
     */
    private val _geoFenceMutex = Mutex()
    //////////////////////////////////////////////////////////////////////////
    lateinit var _apiXopoz: ApiXopoz

    lateinit var _notifyManager: NotifyManager
    /**
     * Passed to KillDetector, NotifyManager, ApiFactory, GpsEngine and the handler. It also
     * answers the permission, provider, network, overlay and key queries made here.
     */
    lateinit var _envData: EnvData     // phone env (battery, loc, network etc...)
    /**
     * Its store supplies the directory of the liveness file written on each fix. stopTracking is
     * called from both onDestroy and internalStop.
     */
    private lateinit var _killDetector: KillDetector // stores service activity
    /**
     * Created and started in onCreate. Its looper receives every LocationManager callback, so
     * fixes are handled off the main thread; onDestroy quits it after location updates are
     * removed.
     */
    private var _backgroundHandlerThread: HandlerThread? = null
    private var _backgroundHandler: Handler? = null
    private var _locationManager: LocationManager? = null

    /**
     * Registered on the service context for system broadcasts. The three receivers below are
     * registered on LocalBroadcastManager instead, and cleanupSystemMonitoring must unregister
     * each one from the same registry it was added to.
     */
    private var _powerStateReceiver: BroadcastReceiver? = null
    private var _sonarSoundReceiver: BroadcastReceiver? = null
    private var _messageReceiver: BroadcastReceiver? = null
    private var _geoFenceMonitorReceiver: BroadcastReceiver? = null
    /**
     * True only after powerModeActive has registered GPS successfully. It lets a repeated
     * active-mode request return early instead of removing and re-registering the providers.
     */
    private var _fullMonitoringPower : Boolean  = false // set in powerModeActive , Reset in StopLocationMonitor
    /**
     * Set true by stopLocationMonitor even when removal throws, and false only after a provider
     * registration succeeds.
     */
    var _isLocationMonitorStopped = false
    var _isPowerSaveMode: Boolean = false

    private var _backgroundLocationContext: Context? = null // Context with background location attribution for API 31+

    private var _wakeLock: PowerManager.WakeLock? = null

    /**
     * When true, powerModeActive uses the 10-second LOCATION_MIN_PERIOD_MS as the handler's
     * refresh period instead of the period from settings.
     */
    var _isMapVisible: Boolean = false
    var _isScreenOn: Boolean = true

    var _sensorManager: SensorManager? = null
    var _motionSensor: Sensor? = null
    private var _motionListener: TriggerEventListener? = null

    var _timeLocationOnScreenOn: Long = 0

    /** Sonar sound player */
    var _mediaPlayer: android.media.MediaPlayer? = null
    /**
     * Holds the asset that was actually loaded, which can differ from the requested name after a
     * fallback. isFileLoaded compares it with the requested name, so when the requested file is
     * missing, every play goes through loadFile again.
     */
    var _currentSonarFileName: String? = null
    var _lastSonarPlayTime: Long = 0

    companion object {
        /**
         * Zero minimum distance makes LocationManager deliver updates on the time interval alone,
         * whether or not the device has moved.
         */
        private const val NO_DISTANCE = 0f
        /**
         * Used both as the registration interval for GPS and network in active mode and as the
         * handler refresh period while the map is visible.
         */
        private const val LOCATION_MIN_PERIOD_MS = 10000L// 10 seconds minimum period for location updates
        private const val MIN_PERIOD_LOC_ON_SCREEN_ON_SEC = 1200  //20 min
         private const val TURBO_SPEED_PERIOD_SEC = 10L // 10 second update interval
        private const val SONAR_THROTTLE_SEC = 55L
        private const val TEAM_DEVICE_STALENESS_THRESHOLD_MS = 3600000L // 1 hour

        //status capture - access from anywhere via LocationService._isServiceRunning
        @Volatile
        var _isServiceRunning: Boolean = false
        /**
         * Points at the live instance between onCreate and onDestroy. killAppProcess does nothing
         * once it is null.
         */
        @Volatile
        var _serviceInstance: LocationService? = null

        /**
         * Set in setupMonitorSystem; getServiceUptime subtracts it from the current time.
         */
        @Volatile
        var _serviceStartTime: Long = 0L
        /**
         * Reset to zero in setupMonitorSystem at each service creation.
         */
        @Volatile
        var _nbGpsSinceStart: Long = 0L

        // The callers' names for LocationServiceControl's entry points.
        fun startService(context: Context) = LocationServiceControl.startService(context)
        fun stopService(context: Context) = LocationServiceControl.stopService(context)
        fun setMapVisible(visible: Boolean) = LocationServiceControl.onMapVisible(visible)
        fun isServiceRunning(): Boolean = LocationServiceControl.isServiceRunning
        suspend fun loadCachedTeamLocations() = LocationServiceControl.loadCachedTeamLocations()
        /** The notification's kill action: stop the service and end the process. */
        @JvmStatic fun killAppProcess() { _serviceInstance?.internalStop() }
    }

    /**
     * Last fix accepted by handleLocationUpdate. A fix outside the allowed tracking hours is never
     * stored.
     */
    private var _currentLocation: Location? = null

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings, such as the
     * ping and sonar jobs launched per fix. Launches without a dispatcher run on Main. onDestroy
     * cancels the whole scope.
     */
    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The order of construction matters. EnvData comes before KillDetector, NotifyManager and
     * ApiFactory, the stores come before GpsEngine, and _privacyControl comes before GpsEngine and
     * before any isTrackingTimeAllowed call. The handler exists before anything can request
     * location updates, and the background thread is started before receivers that may trigger
     * location work.
     */
    override fun onCreate() {
        super.onCreate()
        logger.debug("---- onCreate")
        // Both static flags are set before anything else, so killAppProcess and the static
        // accessors already see this instance while the rest of onCreate runs.
        _isServiceRunning = true
        _serviceInstance = this
        //--------------------------

        // Create GPS tracking attribution context for API 31+ to avoid warnings
         _gpsTrackingContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later, location access made through this context is attributed to the
            // "gps_tracking" tag.
            val attributionContext = createAttributionContext("gps_tracking")
            logger.info( "LocationService: Created GPS tracking attribution context for API ${Build.VERSION.SDK_INT}" )
            attributionContext
        } else {
            // For older APIs, use regular context
            logger.info( "LocationService: Using regular context for API ${Build.VERSION.SDK_INT} (attribution not available)" )
            this
        }

        // Initialize services with GPS tracking context
        _servicePool = ServicePool(_gpsTrackingContext)
        // The later "!!" requires the pool to return a LocationManager; a null here ends onCreate
        // with an exception.
        _locationManager = _servicePool.locationManager.value

        // Only logs the names of the device's providers.
        val allProviders :List<String>  = _locationManager!!.allProviders
        for (prov in allProviders) {
            logger.debug ( "   LocationProvider: $prov" ) }

        // 1) EnvData (no deps)
                _envData = EnvData (_gpsTrackingContext)

                // Depends on _envData, so it must follow the line above.
                _killDetector = KillDetector(_envData)

        //  2) Notification channels
        _notifyManager = NotifyManager(this,_envData)
        // One try wraps every channel call, so an exception from the service, alert or message
        // channel skips the geofence and ring channels. The location channel has its own inner try
        // and does not skip them.
        try {
            _notifyManager.createServiceChannel()
            _notifyManager.createAlertChannel()
            _notifyManager.createMessageChannel()

        // Location channel
        try {
            // Creates the "xopoz_location" channel at low importance, with lights and vibration
            // turned off.
            val chanLoc = NotificationChannel(
                "xopoz_location",
                "Location Updates",
                NotificationManager.IMPORTANCE_LOW
            )
            chanLoc.description = "GPS and location tracking notifications"
            chanLoc.enableLights(false)
            chanLoc.enableVibration(false)
            _notifyManager.getNotificationManager().createNotificationChannel(chanLoc)
        } catch (e: Exception) {
            logger.error("Create location channel error" , t = e)
        }



            _notifyManager.createGeoFenceChannel()
            _notifyManager.createRingChannel()
        } catch (e: Exception) {
            logger.error("Setup notification channels error" , t = e)
        }

        // 3) Now storages & caches
        _settingsStorage = StorageHub.getInstance().tripStore
        _localLocationStorage =  StorageHub.getInstance().syncStore
        _teamInfoCache = StorageHub.getInstance().prefStore
        _teamLocationCache = StorageHub.getInstance().memberStore
        _poiLocalRepo = StorageHub.getInstance().mapStore
        _msgSecStorage = StorageHub.getInstance().geoFenceStore
        _geoFenceMonitorStorage = StorageHub.getInstance().alertStore

        // Now API, services etc…
        _apiXopoz = ApiFactory.create(_envData)

        _timeProvider       = TimeProvider()
        // Created before refreshGeoFencesTask is launched. That task runs on Main after onCreate
        // returns and loads the stored zones into this monitor.
        _geoFenceMonitor = GeoFenceMonitor(_timeProvider)
        // The monitored zones stored before this start are watched from the first fix on.
        this.serviceScope.launch { refreshGeoFencesTask(this@LocationService) }

        // Runs on the Main dispatcher after onCreate returns, so the trail cache is filled
        // asynchronously.
        this.serviceScope.launch { initTrailCache(_localLocationStorage) }

        //////////////////////////////////////////////////////////////////////////////////////
         initializeGpsHistory()
        ///////////////////////////////////////////////////////////////////////////////////////

         _privacyControl = PrivacyControl(_settingsStorage)

        // Receives onPowerModeChanged and processMessages as callbacks. Power-mode decisions and
        // received messages made inside the engine therefore come back into this service.
        _gpsEngine = GpsEngine(
            store = _localLocationStorage,
            settings = _settingsStorage,
            LocalPoi = _poiLocalRepo,
            api = _apiXopoz,
            env = _envData,
            time = _timeProvider,
            teamCreeks = _teamInfoCache,
            privacy = _privacyControl,
            powerModeChanged = ::onPowerModeChanged,
            processMessages = ::processMessages
        )

         ////////////////// Initialize GpsLocationHandler ////////////////
        // Must be initialized here since it's needed by requestLocationUpdates() calls
        try {
            // Status changes go straight to GpsEngine.setGpsStatus and fixes go to
            // handleLocationUpdate. The rethrow aborts onCreate, so the service never runs without
            // a listener.
            _locationHandler = GpsLocationHandler(
                onGpsStatusChange = _gpsEngine::setGpsStatus,
                onLocationUpdate = ::handleLocationUpdate,
                env = _envData
            )
            logger.info("GpsLocationHandler initialized successfully in onCreate()")
        } catch (e: Exception) {
            logger.error("❌ Failed to initialize GpsLocationHandler in onCreate()", t = e)
            _locationHandler = null
            throw e
        }
        ///////////////////////////////////////////////////////////////////////////////////////



        // 4) Background thread for location callbacks
         val thread = HandlerThread("LocationServiceThread")
        thread.start()
        _backgroundHandlerThread = thread
        // The looper of this handler is passed to requestLocationUpdates and requestSingleUpdate,
        // which run the listener callbacks on this thread.
        _backgroundHandler = Handler(thread.looper)

        // Registers the receivers and sets _serviceStartTime. It runs after every field that the
        // receivers may touch has been initialised.
        setupMonitorSystem()
        // Arms the significant-motion trigger only when the device reports one.
        setupMonitorSmd()


        // Periodic catch-up poll worker, KEEP policy so an existing periodic job is left untouched.
         try {
            // Poll runs are held back until a network connection is available.
            val pollConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // 15 minutes is the shortest interval that WorkManager accepts for periodic work.
            val pollRequest = PeriodicWorkRequestBuilder<PollWorker>(15, TimeUnit.MINUTES)
                .setConstraints(pollConstraints)
                .build()

            // Unique name "PullMessages" with KEEP. Each service start re-enqueues it, but an
            // already scheduled job keeps its schedule and is not restarted.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                "PullMessages",
                ExistingPeriodicWorkPolicy.KEEP,
                pollRequest
            )

            logger.debug("Scheduled PollWorker (15-minute periodic, KEEP policy)")
        } catch (e: Exception) {
            logger.error("Failed to schedule PollWorker", t = e)
        }

        // Kick any pending messages right away.
        MessageWorkScheduler.scheduleFlush(this)
        // The flush on the line above is requested at every creation, so messages queued before a
        // restart are sent without waiting for the poll.
        logger.debug("LocationService: Initialized messaging workers (flush + poll)")
    }

    val _forceFetchInFlight = AtomicBoolean(false)

    /**
     * Sends the POSITION_UPDATE action locally. LocalBroadcastManager.sendBroadcast returns false
     * when no receiver is registered for the action, so the failure log also appears when no
     * screen is listening.
     */
    fun broadcastPositionUpdate() {
        val broadcastIntent = Intent("com.calvivan.xopoz.POSITION_UPDATE")
        logger.debug("---- Broadcasting EVENT_POSITION_UPDATE")
        val sent = LocalBroadcastManager.getInstance(this@LocationService)
            .sendBroadcast(broadcastIntent)
        if (!sent) {
            logger.severe("Broadcast failed")
        }
    }

    /**
     * The network check runs on the caller's thread before any coroutine is launched. Without a
     * network, no fetch job is created.
     */
    private fun FetchTeamIfNeeded() {
        // Fetch stale teams only when the network is available
        if (!_envData.isNetworkAvailable()) return
        this@LocationService.serviceScope.launch(Dispatchers.IO) {
            fetchStaleTeams(_context = this@LocationService)
        }
    }
    /**
     * Entry point for location updates from GpsLocationHandler.
     * Updates the service life file, stores the current location and launches
     * ping processing and sonar check coroutines.
     */
    fun handleLocationUpdate(location: Location)
    {
/** Intraday Tracking time activated => not allowed now, stopping Gps**/
        if (!isTrackingTimeAllowed()) {
            // Outside the allowed hours, registrations are removed and this fix is dropped before
            // it is stored or forwarded.
            logger.debug( "Intraday Tracking time activated => not allowed now, stopping Gps" )
            stopLocationMonitor()
            return }
        // Stored on the callback thread before the background jobs start, so later readers see
        // this fix.
        _currentLocation = location

        // Update service life file as reliable metronome that Service still working
        try {
            // writeText replaces the file on every fix, so it always holds the time of the most
            // recent fix in the key directory.
            val lifeFile = File(_killDetector.store.getKeyDirectory(), "xopoz-running-flag.txt")
            //Format in default time zone : exple 2026-01-17 22:46:42
            val nowLifeFile = DateTime.now()
            // Formats the current time in the device's default time zone and locale, for example
            // "2026-01-17 22:46:42".
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            formatter.timeZone = TimeZone.getDefault()
            val lastloc = (formatter.format(Date(nowLifeFile.toTimestamp())))
            lifeFile.writeText(
                "Service was working until: $lastloc\nThis file tracks the last time the location service was active.\nIf this file is still present when Xopoz is started, it means that OS killed Xopoz."
            )

            logger.info("Service life file updated: $lastloc")
        } catch (e: Exception) {
            // A write failure is only logged, so location handling continues.
            logger.error("Failed to update service life file", t = e)
        }

        // Read only for the debug line below.
        val power = _gpsEngine.powerMode.mode
        logger.debug( "handleLocationUpdate  [Screen: ${if (_isScreenOn) "ON" else "OFF"}] [PowerSave: ${_isPowerSaveMode}] [PowerMode=$power]" )

        // Ping processing and the sonar check are separate IO jobs. They run concurrently, and a
        // failure in one does not cancel the other because of the SupervisorJob.
        this@LocationService.serviceScope.launch(Dispatchers.IO) { processLocationUpdate2(_context = this@LocationService, location) }

        this@LocationService.serviceScope.launch(Dispatchers.IO) {
            evaluateSonarCheck(_context = this@LocationService, location)
        }
        // Runs on every fix; the network check inside happens on the callback thread.
        FetchTeamIfNeeded()

        //// ════════════════════════════════════════════════════
    }

    /**
     * Play sonar sound in background when enabled in settings
     */
    fun PlaySoundSonarAsync() {
        // Does nothing unless the "sonar_sound_enabled" preference is true; its default is false.
        if (!_settingsStorage.prefs.getBoolean("sonar_sound_enabled", false)) return
        // Falls back to "Sonar 4.mp3" when no filename is stored. loadFile substitutes the first
        // asset if the name is not found.
        val fileName = _settingsStorage.prefs.getString("sonar_sound_filename", "Sonar 4.mp3")
        logger.debug("---- SonarSound Play Async...")
        this@LocationService.serviceScope.launch(Dispatchers.IO) {
            try {
                // The player is reloaded only when a different name is requested. A
                // FileNotFoundException or IOException from loadFile is caught below, so playback
                // is skipped.
                if (!isFileLoaded(fileName)) loadFile(fileName)
                playOrRestartMediaPlayer()
            } catch (e: Exception) {
                logger.error("SonarSound playback failed", t = e)
            }
        }
    }

    /**
     * Switch GPS engine to power save mode unless already there
     */
    fun TryToDecreasePower() {
        // Returns without change when the engine is already in MODE_POWER_SAVE; otherwise it asks
        // the engine's power mode to decrease.
        logger.debug("TryToDecreasePower...")
        val powerMode = _gpsEngine.powerMode
        if (powerMode.mode == PowerMode.MODE_POWER_SAVE) {
            logger.debug("...already in MODE_POWER_SAVE")
            return
        }
        powerMode.decreasePower()
    }

    /**
     * Request a single location fix on Network and GPS
     */
    fun getCurrentLocation() {
        // The checks run in order: tracking hours, permission, then GPS enabled. Only the first of
        // them also removes continuous updates.
        if (!isTrackingTimeAllowed()) {
            logger.debug("Intraday Tracking time activated => Tracking is not allowed at this time => cancel request")
            stopLocationMonitor()
            return
        }
        if (!_envData.hasLocationPermission()) {
            logger.debug("Location permission not grated => cancel request")
            return
        }
        // The request is cancelled when GPS is disabled, even though the network provider could
        // still give a fix.
        if (!_envData.isGpsProviderEnabled()) {
            logger.debug("GPS disabled => cancel request")
            return
        }
        try {
            // On API 30 and later, getCurrentLocation is called with no cancellation signal and
            // the main executor, once for network and once for GPS. Each non-null result is fed to
            // the handler's onLocationChanged, so it follows the same path as continuous updates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                logger.debug("Requesting location on Network...")
                _locationManager?.getCurrentLocation(
                    LocationManager.NETWORK_PROVIDER, null, ContextCompat.getMainExecutor(this)
                ) { location ->
                    if (location != null) _locationHandler?.onLocationChanged(location)
                }
                logger.debug("Requesting location on GPS...")
                _locationManager!!.getCurrentLocation(
                    LocationManager.GPS_PROVIDER, null, ContextCompat.getMainExecutor(this)
                ) { location ->
                    if (location != null) _locationHandler?.onLocationChanged(location)
                }
            } else {
                // Before API 30, requestSingleUpdate delivers its callback on the background
                // looper. A null _backgroundHandler leaves the looper null, and
                // requestSingleUpdate then uses the caller's looper.
                logger.debug("Requesting single location update on Network (API < 30)...")
                _locationManager?.requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER,
                    LocationListener { location -> _locationHandler?.onLocationChanged(location) },
                    _backgroundHandler?.looper
                )
                logger.debug("Requesting single location update on GPS (API < 30)...")
                _locationManager!!.requestSingleUpdate(
                    LocationManager.GPS_PROVIDER,
                    LocationListener { location -> _locationHandler?.onLocationChanged(location) },
                    _backgroundHandler?.looper
                )
            }
        } catch (e: SecurityException) {
            logger.error("Failed to request single location updates", t = e)
        }
    }

    /**
     * Divides elapsed milliseconds by 1000 using integer division, so 125,900 ms since
     * setupMonitorSystem gives 125.
     */
    private fun getServiceUptime(): Long {
        val uptime = System.currentTimeMillis() - _serviceStartTime
        return uptime / 1000 // Return uptime in seconds
    }
    // Centralized system state logging with full context
    fun logSystemState(trigger: String) {
        try {
            // The casts require the pool's values to be these manager types. A ClassCastException
            // is caught by the surrounding try, so the log header is skipped.
            val pmSer   = _servicePool.powerManager.value as PowerManager
            val actMan  = _servicePool.activityManager.value as ActivityManager
            val batMan  = _servicePool.batteryManager.value as BatteryManager

            // Calculate uptime in readable format
            val uptimeSeconds = getServiceUptime()
            // Picks one unit and truncates: 59 gives "59 sec", 125 gives "2 min", 7,300 gives "2
            // h".
            val uptimeHuman = when {
                uptimeSeconds < 60      -> "$uptimeSeconds sec"
                uptimeSeconds < 3600    -> "${uptimeSeconds / 60} min"
                else                    -> "${uptimeSeconds / 3600} h"
            }

            // Holds the battery-optimization exemption status, logged as BatOptimIgno, and not the
            // system power-save flag.
            val powerSave       = isIgnoringBatteryOptimizations()
            val mDevIdle        = pmSer.isDeviceIdleMode  // System-managed based on inactivity
            val mLowPower       = pmSer.isPowerSaveMode   // Set by user or low battery

            // Battery capacity property as a percentage.
            val level           = batMan.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            val isCharging      = batMan.isCharging

            val hasLocPerm      = _envData.hasLocationPermission()

            // Memory info
            val memInfo = ActivityManager.MemoryInfo()
            actMan.getMemoryInfo(memInfo)
            // Bytes are converted to megabytes by two integer divisions by 1024, so 3,221,225,472
            // bytes gives 3,072.
            val availableMemMB  = memInfo.availMem / 1024 / 1024
            val totalMemMB      = memInfo.totalMem / 1024 / 1024


            logger.info( "=========== SYSTEM STATE [$trigger] [Uptime: $uptimeHuman] ===" )
            logger.info( "BatteryLevel : $level% (charging: $isCharging)  [LocalBattery] = $level%" )
            logger.info( "PowerSaveMode: $mLowPower" )
            logger.info( "ScreenOn     : $_isScreenOn" )
            logger.info( "DeviceIdle   : $mDevIdle" )
            logger.info( "AppStandby   : false" )
            logger.info( "BatOptimIgno : $powerSave" )
            logger.info( "LocPerm      : $hasLocPerm" )
            logger.info( "Memory Avail.: ${availableMemMB} MB" )
            logger.info( "Memory Total : ${totalMemMB} MB" )


        } catch (e: Exception) {
            logger.error( "Error logging system state for trigger: $trigger" , t = e )
        }
        // Outside the try, so the closing rule is logged even when collecting the state failed.
        logger.info( "==========================================================================" )
    }

    /**
     * Tracking start/stop times and their enabled flags.
     */
    private lateinit var _privacyControl: PrivacyControl

    /**
     * The order is: a kill action returns at once, then the foreground start, then the battery
     * exemption and the permission checks. SERVICE_READY is sent only when startForeground
     * succeeded.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logger.debug( "---- onStartCommand[StartId: $startId, Intent : ${intent?.action}]" )
        logger.debug( "Service already running: $_isServiceRunning" )

        // Dump current system state
        logSystemState( "ON_START_COMMAND" )

        // Handle kill service and app action
        if (intent?.action == "com.calvivan.xopoz.KILL_PROCESS") {
            logger.debug( "Kill service and app action received from notification" )
            // The notification's kill action stops the service and schedules killing the process.
            // START_NOT_STICKY keeps the system from recreating the service afterwards.
            _serviceInstance!!.internalStop()

            return START_NOT_STICKY
        }

        // Validate service state
        if (startId > 1) {
            // Only logged; onCreate does not run again for a service that is already running, so
            // repeated starts repeat only the steps below.
            logger.warn( "Multiple start commands received - startId: $startId" )
        }

        // Guarded start: refuse quietly when the foreground start is not allowed.
        if (!startFgServiceGuarded()) {
            logger.warn(
                "Foreground start refused - stopping service quietly, waiting for an eligible start"
            )
            // Without foreground status the service stops itself, and START_NOT_STICKY prevents an
            // automatic restart; a later explicit start must try again.
            stopSelf()
            return START_NOT_STICKY
        }
        // Check battery optimization exemption
        if (!isIgnoringBatteryOptimizations()) {
            logger.warn(
                "App is not exempt from battery optimization - GPS may be unreliable in background"
            )
            // Opens the system exemption dialog from the service on every start in which the
            // exemption is still missing.
            requestBatteryOptimizationExemption()
        }

        // Check location permission
        if (!_envData.hasLocationPermission()) {
            // Only informs local listeners; the service keeps running without the permission.
            broadcastPermissionDenied()
        }

        // Notify completion
        val initIntent = Intent("com.calvivan.xopoz.SERVICE_READY")
        LocalBroadcastManager.getInstance(this@LocationService).sendBroadcast(initIntent)
        logger.debug( "---- LocationService fully initialized and ready" )
        // START_STICKY asks the system to recreate the service after it kills the process; the
        // redelivered intent is null, so the action check above does not match.
        return START_STICKY // Restart if killed by system
    }
    // Start foreground service with appropriate type
    private fun startFgServiceGuarded(): Boolean {
        // Notification id 1 is used each time, so repeated calls update the same notification.
        // Only SecurityException and IllegalStateException turn into false; any other exception
        // propagates out of onStartCommand.
        try {
                startForeground(1, _notifyManager.buildForegroundNotification())
                return true

        } catch (e: SecurityException) {
            logger.error("[FGS] startForeground refused - app not in eligible state for type location", t = e)
        } catch (e: IllegalStateException) {  // ForegroundServiceStartNotAllowedException extends IllegalStateException
            logger.error("[FGS] startForeground not allowed - service started while app in background", t = e)
        }
        return false
    }

    // Broadcast permission denied event
    private fun broadcastPermissionDenied() {
        val intent = Intent("com.calvivan.xopoz.LOCATION_PERMISSION_DENIED")
        LocalBroadcastManager.getInstance(this@LocationService).sendBroadcast(intent)
    }


    /**
     * Binding is not supported; clients control the service only through start and stop intents
     * and the static helpers.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The flags are cleared first. Location updates are then removed before the background thread
     * quits, so no new callbacks target its looper, and the service scope is cancelled after the
     * receivers are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        _isServiceRunning = false
        _serviceInstance = null
        logger.debug( "---- onDestroy() called (_isServiceRunning = false)" )
        logSystemState( "ON_DESTROY" )


        // Stop location updates
        stopLocationMonitor()
        // Removes the ongoing notification along with foreground status.
        stopForeground(STOP_FOREGROUND_REMOVE)
        
        // quitSafely lets messages that are already due finish, then ends the looper.
        _backgroundHandlerThread?.quitSafely()
        _backgroundHandlerThread = null
        _backgroundHandler = null
        logger.debug( "LocationService destroyed completely" )


        // Stop lifetime Service flag file update
        _killDetector.stopTracking()

        // Clean up system monitoring receivers and timers
        cleanupSystemMonitoring()

        // Clean up motion monitor
        cleanupMotionMonitor()

        // Clean up processed message IDs to prevent memory leaks
        synchronized(_messageProcessingLock) {
            // The same lock as in processMessages, so clearing cannot interleave with a duplicate
            // check in progress.
            _processedMessageIds.clear()
            logger.info( "Cleared processed message IDs tracking" )
        }

        // Cancel coroutines started on the service scope
        serviceScope.cancel()

        // Release the sonar sound player
        _mediaPlayer?.release()
        // Clearing the name as well makes isFileLoaded return false for every name afterwards.
        _mediaPlayer = null
        _currentSonarFileName = null


    }

    // Cleanup system monitoring components
    private fun cleanupSystemMonitoring() {
        // Each receiver is unregistered inside its own try, so one failure does not leave the
        // others registered.
        logger.debug( "=== CLEANING UP SYSTEM MONITORING ===" )

        // Stop system monitoring timer
        _systemMonitoringTimer?.cancel()
        _systemMonitoringTimer = null

        logger.debug( "✅ System monitoring timer stopped" )

        // Unregister power state receiver
        _powerStateReceiver?.let {
            try {
                // Registered with Context.registerReceiver, so it is removed the same way; the
                // next three were added to LocalBroadcastManager and are removed there.
                unregisterReceiver(it)
                logger.debug( "✅ Power state broadcast receiver unregistered" )
            } catch (e: Exception) {
                logger.error( "Error unregistering power state receiver" , t = e )
            }
        }

        // Unregister sonar sound receiver
        _sonarSoundReceiver?.let {
            try {
                LocalBroadcastManager.getInstance(this@LocationService).unregisterReceiver(it)
                logger.debug( "✅ Sonar sound broadcast receiver unregistered" )
            } catch (e: Exception) {
                logger.error( "Error unregistering sonar sound receiver" , t = e )
            }
        }
        _sonarSoundReceiver = null

        // Unregister message receiver
        _messageReceiver?.let {
            try {
                LocalBroadcastManager.getInstance(this@LocationService).unregisterReceiver(it)
                logger.debug( "✅ Message broadcast receiver unregistered" )
            } catch (e: Exception) {
                logger.error( "Error unregistering message receiver" , t = e )
            }
        }
        _messageReceiver = null

        // Unregister geofence monitor receiver
        _geoFenceMonitorReceiver?.let {
            try {
                LocalBroadcastManager.getInstance(this@LocationService).unregisterReceiver(it)
                logger.debug( "✅ GeoFence monitor broadcast receiver unregistered" )
            } catch (e: Exception) {
                logger.error( "Error unregistering geofence monitor receiver" , t = e )
            }
        }
        _geoFenceMonitorReceiver = null
    }
    // Change Power Mode depending on user is moving or not
    fun onPowerModeChanged(newPwrMode: PowerMode ) {
        // Permission is checked first and the tracking hours second; only when both pass is the
        // mode applied. MODE_UNDEFINED is logged and leaves the current registrations unchanged.
        logger.debug("---- PowerMode changed event: $newPwrMode")

        if (!_envData.hasLocationPermission()) {
            logger.warn("Location permission not granted, skipping continuous GPS")
            // Marks GPS disabled without touching registrations.
            _gpsEngine.setGpsStatus(GpsStatus.DISABLED)
            return
        }
        if (!isTrackingTimeAllowed()) {
            logger.debug("Intraday Tracking time activated => Tracking is not allowed at this time => cancel processing")
            stopLocationMonitor()
            return
        }

        when (newPwrMode) {
            PowerMode.MODE_POWER_SAVE     -> powerModeSave()
            PowerMode.MODE_ACTIVE    -> powerModeActive()  //Une fois en déplacement
            PowerMode.MODE_UNDEFINED -> 	logger.warn("Unknown status PowerMode=Undef")
        }
    }
    // setup Gps and Network provider for active movement
    fun powerModeActive () {
        // The refresh period is applied before the early return, so switching the map's visibility
        // while already in full power still changes the period.
        logger.debug("---- powerModeActive()")

        val isMoving = _gpsEngine.isMoving
        logger.debug("---- GPS requesting updates - isMoving: $isMoving")
        // With the map visible the period is 10,000 ms; otherwise settings minutes times 60,000,
        // so 5 minutes gives 300,000 ms.
        val minPeriod = if (_isMapVisible) LOCATION_MIN_PERIOD_MS else _settingsStorage.getRefreshPeriodMinutes() * 60 * 1000L
        _locationHandler!!.setRefreshPeriod(minPeriod)

        if (_fullMonitoringPower) {
            logger.debug("already using full power: Gps + Network")
            return
        } else {
            // Removing earlier registrations, including a network-only one from power-save mode,
            // keeps the same listener from being registered twice with different intervals.
            stopLocationMonitor()
        }

        if (!_envData.isGpsProviderEnabled()) {
            logger.warn("---- GPS provider is disabled - location updates will not work")
            _gpsEngine.setGpsStatus(GpsStatus.DISABLED)
            return
        }

        // Permission re-checked right before requestLocationUpdates()
        if (!_envData.hasLocationPermission()) {
            logger.warn("---- Location permission denied - location updates will not work")
            _gpsEngine.setGpsStatus(GpsStatus.DISABLED)
            return
        }

        try {
            // Enable Gps
            logger.debug("---- requestLocationUpdates: Gps, Period=10s")
            // GPS is always registered at the fixed 10-second interval, whatever minPeriod is; the
            // handler's refresh period is set separately above.
            _locationManager?.requestLocationUpdates( LocationManager.GPS_PROVIDER , LOCATION_MIN_PERIOD_MS, NO_DISTANCE , _locationHandler!!, _backgroundHandler?.looper )
        } catch (e: SecurityException) {
            logger.error("---- Security exception during GPS_PROVIDER setup", t = e)
            _gpsEngine.setGpsStatus(GpsStatus.DISABLED)
            return
        }

        // Enable Network for indoors
        if (_envData.isNetworkProviderEnabled()) {
            logger.debug("---- NETWORK requesting updates as indoor fallback ")
            try {
                // When this throws, the method returns with GPS already registered and
                // _fullMonitoringPower still false, so the next active request goes through
                // stopLocationMonitor and registers again.
                _locationManager?.requestLocationUpdates( LocationManager.NETWORK_PROVIDER , LOCATION_MIN_PERIOD_MS, NO_DISTANCE , _locationHandler!!, _backgroundHandler?.looper )
            } catch (e: SecurityException) {
                logger.error("---- Security exception during NETWORK_PROVIDER setup", t = e)
                return
            }
        } else {
            logger.warn("---- NETWORK provider disabled - indoor fallback unavailable")
        }

        logger.debug("---- Continuous GPS + NETWORK updates started successfully")
        // Set only after both registrations are attempted without a SecurityException, whether or
        // not network was enabled.
        _fullMonitoringPower = true
        _isLocationMonitorStopped = false
    }
    // setup Network provider for waiting movement
    private fun powerModeSave () {
        logger.debug( "powerModeSave - Network-only tracking" )


        // Both branches only log; stopLocationMonitor below runs in every case.
        if (_fullMonitoringPower) {
            // Do nothing
        } else  {
            logger.debug( "already using reduced power: Network only ( no gps)" )
        }

        // Removes both providers and clears _fullMonitoringPower, so a later active request
        // registers GPS again.
        stopLocationMonitor()

        // Network-only tracking for power save mode
        if (!_envData.isGpsProviderEnabled() || !_envData.isNetworkProviderEnabled()) {
            logger.warn("NETWORK provider disabled - cannot enter power save mode")
            _gpsEngine.setGpsStatus(GpsStatus.DISABLED)
            return
        }

        try {
            // Settings minutes times 60,000; a 15-minute setting gives 900,000 ms between network
            // updates.
            val minPeriod = _settingsStorage.getRefreshPeriodMinutes() * 60 * 1000L
            logger.debug("NETWORK-only requesting updates - interval: ${minPeriod/1000}s")

            _locationManager?.requestLocationUpdates( LocationManager.NETWORK_PROVIDER , minPeriod , NO_DISTANCE , _locationHandler!!, _backgroundHandler?.looper )


            // _fullMonitoringPower stays false, so the next active request always re-registers
            // GPS.
            _isLocationMonitorStopped = false
            logger.debug("Network-only updates started successfully")

        } catch (e: SecurityException) {
            logger.error("Security exception during NETWORK_PROVIDER setup", t = e)
            _gpsEngine.setGpsStatus(GpsStatus.DISABLED)
        }
    }
    // Stop both Gps and Network when waiting in environment state
    fun stopLocationMonitor() {
        // removeUpdates removes every registration of this listener, whichever provider it belongs
        // to. The finally block resets both flags even when removal throws.
        try {
            _locationHandler?.let {
                _locationManager?.removeUpdates(it)
                logger.debug("stopLocationMonitor: GPS + NETWORK updates stopped")
            }
        } catch (e: Exception) {
            logger.exception(e,"Error stopping continuous location updates")
        }
        finally {
            _fullMonitoringPower = false
            _isLocationMonitorStopped = true
        }
    }

    // ==================== MESSAGE PROCESSING ====================
    private val _processedMessageIds = mutableSetOf<String>()
    /**
     * Lock shared by the duplicate filter and onDestroy's clear.
     */
    private val _messageProcessingLock = Any()
    /**
     * Called by GpsEngine with messages from a ping response. Each message is forwarded, decrypted
     * with its team key and dispatched by type. Notifications are collected first and shown after
     * every message has been handled, and MESSAGES_PROCESSED is sent at the end, even when all
     * were duplicates.
     */
    fun processMessages(msgList: List<MsgSec>) {
        try {
            logger.info( "LocationService: Processing ${msgList.size} messages from ping response" )

            val notifications = mutableListOf<XopozNotification>()
            val messagesToProcess = mutableListOf<MsgSec>()

            // Filter out duplicate messages (thread-safe)
            synchronized(_messageProcessingLock) {
                // IDs are recorded before the message is handled, so one that fails later is not
                // retried in a later batch. For [A, B, A] with A new, A and B are processed and
                // the second A is skipped.
                msgList.forEach { message ->
                    if (!_processedMessageIds.contains(message.secId)) {
                        _processedMessageIds.add(message.secId)
                        messagesToProcess.add(message)
                    } else {
                        logger.info( "Skipping duplicate message: ${message.secId}" )
                    }
                }
            }

            // For the [A, B, A] example this logs one duplicate and two messages processed.
            logger.info( "Filtered ${msgList.size - messagesToProcess.size} duplicate messages, processing ${messagesToProcess.size} unique messages" )

            messagesToProcess.forEach { message ->
                try {
                    logger.debug( "[MSG-RX] type=${message.msgType} from=${message.secIdFrom} to=${message.secIdTo} team=${message.teamSecId} secId=${message.secId}" )



                    // Forwarding starts for every unique message before decryption, so it runs
                    // even if decryption or decoding below fails.
                    this@LocationService.serviceScope.launch { forwardMessage(_context = this@LocationService, message) }

                    val secKeyTeam : ByteArray = _envData.getTeamKey(message.teamSecId)
                    // Decoded with the standard Base64 alphabet, which matches the NO_WRAP
                    // encoding used by notifyGeoFence. An empty payload gives "", and a branch
                    // that decodes JSON from "" throws, which the per-message catch handles.
                    val payload : String = if (message.b64Payload.isNotEmpty()) {

                        val encryptedMessage = java.util.Base64.getDecoder().decode(message.b64Payload)
                        val payloadBytes = Krypto.decryptMessage(encryptedMessage , secKeyTeam )
                        String(payloadBytes,  Charsets.UTF_8)

                    } else "" // No payload

                    when (message.msgType) {
	                       // Each geofence branch decodes GeoFenceParam here, so a decode failure
	                       // is caught below. The handler runs in a launched coroutine, and its
	                       // own exceptions are not caught by this try.
	                       MsgType.GEOFENCE_NOTIFY_ENTER, MsgType.GEOFENCE_NOTIFY_LEAVE -> {
                                     val gfParam = Json.decodeFromString(GeoFenceParam.serializer(), payload)
                                     val isEnter = (message.msgType == MsgType.GEOFENCE_NOTIFY_ENTER)
                                     this@LocationService.serviceScope.launch { geofenceNotify(message, gfParam, _context = this@LocationService,isEnter ) }
             }
                       MsgType.GEOFENCE_CREATE -> {
                                 val gfParam = Json.decodeFromString(GeoFenceParam.serializer(), payload)
                                 this@LocationService.serviceScope.launch { geofenceRegister(_context = this@LocationService, gfParam, message) }
                       }
                       MsgType.GEOFENCE_REMOVE -> {
                                val gfParam = Json.decodeFromString(GeoFenceParam.serializer(), payload)
                                this@LocationService.serviceScope.launch { geofenceRemove(_context = this@LocationService,gfParam) }
                        }
                        MsgType.GEOFENCE_UPDATE -> {
                               val gfParam = Json.decodeFromString(GeoFenceParam.serializer(), payload)
                               this@LocationService.serviceScope.launch { geofenceActiveUpdate(_context = this@LocationService,gfParam) }
                        }
                        MsgType.GEOFENCE_DELETE -> {
                                val gfParam = Json.decodeFromString(GeoFenceParam.serializer(), payload)
                                this@LocationService.serviceScope.launch { geofenceRemoteRemove(gfParam) }
                         }

                       MsgType.ALERT -> { //Received EMERGENCY
                                 // Only the alarm JSON is read from the payload; the sender's
                                 // position is carried in alarm.pozSec and decrypted separately
                                 // with the team key.
                                 val alarm = Json.decodeFromString(AlarmParam.serializer(), payload)
                         logger.warn( "Emergency alert received: ${alarm.message}" )

                                 // Decrypt and extract position data for emergency display
                                 val teamKey = _envData.getTeamKey(message.teamSecId)
                                 val core = Krypto.decrypt(alarm.pozSec, teamKey)
                                 val lat = core.latitude
                                 val lon = core.longitude
                                 // Logs only whether both coordinates are present; the coordinates
                                 // themselves are not logged.
                                 logger.info("Decrypted emergency alert position: location=${if (lat != null && lon != null) "AVAILABLE" else "MISSING"}")

                                 // Broadcast for map marker
                                 val intent = Intent("com.calvivan.xopoz.EMERGENCY_ALERT_RECEIVED").apply {
                                     putExtra("msgSecId", message.secId)
                                     putExtra("alertMessage", alarm.message)
                                     putExtra("senderDeviceId", message.secIdFrom)
                                     putExtra("teamId", message.teamSecId)
                                     putExtra("timestamp", message.timestamp.toTimestamp())
                                     putExtra("latitude", lat)
                                     putExtra("longitude", lon)
                                 }
                                 // The local broadcast lets the map place a marker; the
                                 // notification is also added below.
                                 LocalBroadcastManager.getInstance(this@LocationService).sendBroadcast(intent)

                                 // Also show alert notification
                                 notifications.add(XopozNotification(
                                     id = message.secId,
                                     type = message.msgType,
                                     title = "EMERGENCY ALERT",
                                     message = alarm.message.ifEmpty { "Emergency Alert Received!" },
                                     priority = NotificationPriority.HIGH,
                                     timestamp = message.timestamp.toTimestamp()
                                 ))
                        }
                     MsgType.RING -> {
                                logger.debug( "Ring received from ${message.secIdFrom}" )
                                // Starting an activity from a service needs the overlay permission
                                // here; without it the ring becomes a high-priority notification
                                // instead.
                                if (!_envData.canDrawOverlays()) {
                                    logger.warn("No overlay permission - RING falls back to notification")
                                    notifications.add(XopozNotification(
                                        id = message.secId, type = message.msgType,
                                        title = message.msgType.name,
                                        message = "Ring from ${message.secIdFrom}",
                                        priority = NotificationPriority.HIGH,
                                        timestamp = message.timestamp.toTimestamp()
                                    ))
                                } else {
                                    val ringIntent = Intent(this@LocationService, RingActivity::class.java).apply {
                                        putExtra("sender_device_id", message.secIdFrom)
                                        putExtra("msg_sec_id", message.secId)
                                        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is
                                        // called from a non-activity context.
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                    startActivity(ringIntent)
                                    logger.debug("Launched RingActivity for ring from ${message.secIdFrom}")
                                }
                       }
                            MsgType.CHAT -> { //Affichage Incoming Chat message notification
                                   // The chat text is the value field of a StringParam JSON
                                   // payload.
                                   val chat = Json.decodeFromString(StringParam.serializer(), payload)
                                   logger.info( "Chat message received from ${message.secIdFrom}: ${chat.value}" )

                                     notifications.add(
                                         XopozNotification(
                                                       id = message.secId,
                                                       type = message.msgType,
                                                       title = "Message",
                                                       message = chat.value,
                                                       priority = NotificationPriority.NORMAL,
                                                       timestamp = message.timestamp.toTimestamp()
                                        )
                                    )
                                }
                            else -> {
                                    // Any other type gets a notification titled with the enum name
                                    // and an empty body.
                                    logger.debug( "Default notification for message type: ${message.msgType}" )
                                    notifications.add(
                                        XopozNotification(
                                                    id = message.secId,
                                                    type = message.msgType,
                                                    title = message.msgType.name,
                                                    message = "",
                                                    priority = NotificationPriority.NORMAL,
                                                   timestamp = message.timestamp.toTimestamp()
                                            )
                                     )
                                   }
                                }
                } catch (e: Exception) {
                    // The catch is per message, so one bad payload or a missing team key does not
                    // stop the rest of the batch or the notifications collected so far.
                    logger.error( "Error processing message ${message.secId}" , t = e )
                }
            }
            // UI notification pour tout les Message ici
            notifications.forEach { notif ->
                _notifyManager.showNotification(notif.type ,  notif.title, notif.message)
            }
            // Sent after the notifications, so listeners that refresh on it run after they are
            // shown.
            val messagesProcessedIntent = Intent("com.calvivan.xopoz.MESSAGES_PROCESSED")
            LocalBroadcastManager.getInstance(this@LocationService).sendBroadcast(messagesProcessedIntent)

        } catch (e: Exception) {
            // Catches failures outside the per-message loop; in that case MESSAGES_PROCESSED is
            // not sent.
            logger.error( "Error processing messages" , t = e )
        }
    }


    // ═══════════════════════════════════════════════════════════════════
    // GeoFence monitor — evaluation, dispatch, name resolvers
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Evaluate monitored zones against a position and notify each triggered geofence
     */
    suspend fun evaluateGeoFences(core: PozCore) {
        // Both the evaluation and the row snapshot happen under the mutex. The notifications run
        // after the lock is released, so storage writes in notifyGeoFence do not block
        // refreshGeoFenceZones.
        val alarms: List<GeoFenceAlarm>
        val rows: List<GeoFenceMonitorDto>
        _geoFenceMutex.withLock {
            alarms = _geoFenceMonitor.evaluate(core)
            rows = _geoFenceRows
        }
        for (alarm in alarms) {
            val monitor = rows.firstOrNull { it.geofenceId == alarm.geofenceId }
            // An alarm whose zone has no matching row in the snapshot is logged and skipped.
            if (monitor == null) {
                logger.warn("[GEOFENCE] alarm ${alarm.event} but no matching monitor row for geofenceId=${alarm.geofenceId}")
                continue
            }
            notifyGeoFence(monitor, alarm.event, alarm.zone)
        }
    }

    /**
     * Queue an encrypted ENTER/LEAVE message to the geofence requester
     */
    suspend fun notifyGeoFence(monitor: GeoFenceMonitorDto, event: GeoFenceEvent, zone: GeoZone) {
        // Without this device's id, nothing is queued.
        val myDeviceSecId = _envData.getDeviceSecId() ?: return
        // Any event other than ENTER is sent as a LEAVE notification.
        val msgType = if (event == GeoFenceEvent.ENTER) MsgType.GEOFENCE_NOTIFY_ENTER else MsgType.GEOFENCE_NOTIFY_LEAVE
        val param = GeoFenceParam(monitor.geofenceId, zone, DateTime.now())
        val json = Json.encodeToString(GeoFenceParam.serializer(), param)
        val teamKey = _envData.getTeamKey(monitor.teamSecId)
        // The JSON is encrypted with the team's key, then Base64-encoded without line breaks;
        // processMessages on the receiving side reverses both steps.
        val payload = Base64.encodeToString(Krypto.encryptMessage(json.toByteArray(Charsets.UTF_8), teamKey), Base64.NO_WRAP)
        val msg = MsgSec(
            MsgSec.createId(myDeviceSecId),
            myDeviceSecId,
            monitor.requesterDeviceSecId,
            monitor.teamSecId,
            msgType,
            payload,
            DateTime.now()
        )
        // Stored as an outgoing message first, then a flush is scheduled, so the message stays
        // queued until a flush succeeds.
        _msgSecStorage.saveTxMessage(msg)
        MessageWorkScheduler.scheduleFlush(this)
        logger.debug("[GEOFENCE] queued $msgType geofenceId=${monitor.geofenceId} to=${monitor.requesterDeviceSecId}")
    }

    /**
     * Reload monitored zones from storage into the geofence monitor
     */
    suspend fun refreshGeoFenceZones() {
        // Rows are read before the lock is taken, so a slow storage read does not hold up
        // evaluations.
        val rows = _geoFenceMonitorStorage.getActiveMonitors()
        val zones = rows.map { row ->
            val zone = GeoZone(row.latitude, row.longitude, row.radius)
            // GeoFenceEvent.valueOf throws for a trigger name it does not know. The exception
            // leaves this function before the lock, so the previous zones and rows stay in place.
            MonitoredZone(GeoFenceEvent.valueOf(row.triggerType), zone, row.geofenceId)
        }
        _geoFenceMutex.withLock {
            // Rows and zones are replaced together under the lock, so each alarm's geofenceId can
            // be found among the rows.
            _geoFenceRows = rows
            _geoFenceMonitor.setZones(zones)
        }
        logger.debug("[GEOFENCE] loaded ${zones.size} monitored zone(s)")
    }

    /**
     * Lookup order: this device gives "Me", then the cached owner name if it is not blank, then
     * "Unknown" for a blank id, otherwise "Device: " followed by the id. An unknown non-blank id
     * "d1" gives "Device: d1".
     */
    suspend fun resolveGeoFenceMemberName(deviceSecId: String): String {
        if (deviceSecId == _envData.getDeviceSecId()) return "Me"
        val devices = StorageHub.getInstance().memberStore.getAllDevices()
        val ownerName = devices.firstOrNull { it.deviceSecId == deviceSecId }?.ownerDisplayName
        if (ownerName != null && !ownerName.isBlank()) return ownerName
        if (deviceSecId.isBlank()) return "Unknown"
        return "Device: $deviceSecId"
    }

    /**
     * A stored point of interest for the zone supplies the name; otherwise the zone's own label is
     * used.
     */
    suspend fun resolveGeoFencePoiName(zone: GeoZone): String {
        val poi = StorageHub.getInstance().mapStore.findByZone(zone)
        return poi?.name ?: zone.toLabel()
    }

    // Register power state, sonar sound, message and geofence receivers
    private fun setupMonitorSystem() {
        logger.debug("=== SETTING UP SYSTEM MONITORING ===")
        // Sets the reference time for getServiceUptime, so the SERVICE_START log below shows an
        // uptime near zero.
        _serviceStartTime = System.currentTimeMillis()
        _nbGpsSinceStart = 0L

        // Screen and power broadcasts come from the system, so this receiver goes to the service
        // context; screen on and off are delivered only to receivers registered at runtime.
        _powerStateReceiver = ServiceStateReceiver(this, 0)
        val powerFilter = IntentFilter()
        powerFilter.addAction("android.intent.action.SCREEN_ON")
        powerFilter.addAction("android.intent.action.SCREEN_OFF")
        powerFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED")
        powerFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED")
        registerReceiver(_powerStateReceiver, powerFilter)

        _sonarSoundReceiver = SonarSoundReceiver()
        val sonarFilter = IntentFilter("com.calvivan.xopoz.SONAR_SOUND_CHANGED")
        // The three app-internal actions are received through LocalBroadcastManager and need no
        // system registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(_sonarSoundReceiver!!, sonarFilter)

        // The same receiver class is registered again with a different second argument, for the
        // action pulled by the message worker.
        _messageReceiver = ServiceStateReceiver(this, 1)
        val messageFilter = IntentFilter("com.calvivan.xopoz.NEW_MSG_PULLED")
        LocalBroadcastManager.getInstance(this).registerReceiver(_messageReceiver!!, messageFilter)

        _geoFenceMonitorReceiver = ServiceStateReceiver(this, 2)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            _geoFenceMonitorReceiver!!,
            IntentFilter("com.calvivan.xopoz.GEOFENCE_MONITOR_CHANGED")
        )

        logger.debug("✅ Power state broadcast receiver registered")
        logSystemState("SERVICE_START")
    }

    private fun setupMonitorSmd() {
        // No Motion sensor monitor on device => Don't use Motion sensor
        if (!_envData.isSignificantMotionAvailable()) {
            logger.warn( "[SMD] ⚠️ Motion monitor not available on this device" )
            return
        }

        try {
            _sensorManager = _servicePool.sensorManager.value
            // Significant motion is a one-shot trigger sensor: each requestTriggerSensor call arms
            // it for at most one event.
            _motionSensor = _sensorManager?.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION)
            _motionListener = MotionTriggerListener(this)
            _motionSensor?.let {
                // Arms the trigger only when the default sensor exists; otherwise no listener is
                // registered.
                _sensorManager?.requestTriggerSensor(_motionListener, it)
                logger.debug( "[SMD] Motion monitor setup successfully" )
            }
        } catch (e: Exception) {
            logger.error( "[SMD] ❌ Failed to setup motion monitor" , t = e  )
        }
    }

    // ✅ Cleanup motion monitor
    private fun cleanupMotionMonitor() {

        // The finally block drops all three references even when cancellation throws, so a later
        // setup starts clean.
        try {
            _motionSensor?.let { sensor ->
                _motionListener?.let { listener ->
                    _sensorManager?.cancelTriggerSensor(listener, sensor)
                    logger.debug("✅ Motion monitor cleaned up successfully")
                }
            }
        } catch (e: Exception) {
            logger.error("❌ Error cleaning up motion monitor", t = e)
        } finally {
            _motionListener = null
            _sensorManager = null
            _motionSensor = null
        }
    }


    /**
     * Battery optimization exemption: requested so the OS does not kill the
     * process between periodic work intervals.
     */

    // Check if app is ignoring battery optimizations
    private fun isIgnoringBatteryOptimizations(): Boolean {
        val powerManager = _servicePool.powerManager.value as PowerManager
        // Checks the exemption for this app's own package name.
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    // Request battery optimization exemption if not already granted
    private fun requestBatteryOptimizationExemption() {
        if (!isIgnoringBatteryOptimizations()) {
            try {
                // Opens the system dialog for this package; a non-activity context needs
                // FLAG_ACTIVITY_NEW_TASK.
                val exemptionIntent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").apply {
                    data = Uri.parse("package:$packageName")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(exemptionIntent)
                logger.debug( "Battery optimization exemption requested" )
            } catch (e: Exception) {
                logger.error( "Failed to request battery optimization exemption" , t = e )
            }
        }
    }

    private var _systemMonitoringTimer: Timer? = null




    /**
     * Load GPS History
     */
    private fun initializeGpsHistory() {
        logger.debug("---- initializeGpsHistory---- -")
        // Load existing history on startup
        CoroutineScope(Dispatchers.IO).launch { initGpsHistory( _context =  this@LocationService)   }
    }

    /**
     * Check if Automatic location tracking is currently allowed based on Privacy time settings
     * @return true if tracking is allowed now, false if not
     */
    fun isTrackingTimeAllowed(): Boolean {
        // Compares the current local hour (0 to 23) against the enabled limits. Start 8 alone
        // allows 8 to 23, stop 20 alone allows 0 to 19, and both allow 8 to 19. When both are on,
        // the start must be earlier than the stop: start 22 with stop 6 returns false at every
        // hour.
        try {
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            val startTrackTimeEnabled = _privacyControl.isStartTrackTimeEnabled
            val stopTrackTimeEnabled = _privacyControl.isStopTrackTimeEnabled
            val startTrackingHour = _privacyControl.startTrackingHour
            val stopTrackingHour = _privacyControl.stopTrackingHour
            if (!startTrackTimeEnabled && !stopTrackTimeEnabled) return true
            if (startTrackTimeEnabled && !stopTrackTimeEnabled) return hour >= startTrackingHour
            if (!startTrackTimeEnabled && stopTrackTimeEnabled) return hour < stopTrackingHour
            return startTrackTimeEnabled && stopTrackTimeEnabled && startTrackingHour < stopTrackingHour &&
                hour >= startTrackingHour && hour < stopTrackingHour
        } catch (e: Exception) {
            logger.error("Error checking location allowed status", t = e)
            // An error counts as not allowed, and callers then remove location updates.
            return false
        }
    }

    /// ════════════════════════════════════════════════════════════════
    /// ════════════════════════════════════════════════════════════════

    /**
     * Internal stop location service - called from notification action
     */
    fun internalStop() {

        // The steps run in order: liveness tracking stops, the service is asked to stop, the
        // device vibrates, stopService is called again, and the process is killed one second later
        // on the main looper. Any exception kills the process at once.
        try {
            // Stop lifetime Service flag file update
            _killDetector.stopTracking()

            // Stop the service first
            val stopIntent = Intent(_gpsTrackingContext, LocationService::class.java)
            _gpsTrackingContext.stopService(stopIntent)

            // Vibrate device with APP close pattern
            try {
                (ServicePool(_gpsTrackingContext).vibrator.value).vibrate(
                    VibrationEffect.createWaveform(longArrayOf(0L, 100L, 100L, 100L, 100L, 500L), -1)
                )
            } catch (e: Exception) {
                logger.error( "App close vibration pattern failed" , t = e )
            }

            logger.debug( "LocationService stop requested" )
            // Stop the entire service
            _gpsTrackingContext.stopService(Intent(_gpsTrackingContext, LocationService::class.java))

            // Kill the entire app process after a short delay to ensure
            // stopService() operations complete
            Handler(Looper.getMainLooper()).postDelayed({
                // The one-second delay gives the stop requests above time to run before the
                // process ends.
                android.os.Process.killProcess(android.os.Process.myPid())
            }, 1000L)

        } catch (e: Exception) {
            logger.error( "Error stopping location service and killing app" , t = e)
            // Force kill if there's an error
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    // Load a sonar sound from assets, falling back to the first available file
    @Throws(IOException::class)
    fun loadFile(fileName: String) {

        // List files in assets/sonar_sounds/
        val available: Array<String>? = applicationContext.assets.list("sonar_sounds")
        val chosen = when {
            available == null -> null
            fileName in available -> fileName
            available.isNotEmpty() -> available[0]
            else -> null
        }
        if (chosen == null) {
            logger.warn( "No sonar files available in assets. Available files: ${available?.joinToString(", ")}" )
            throw FileNotFoundException("No sonar asset files found in 'sonar_sounds'")
        }
        if (chosen != fileName) {
            logger.warn( "Sonar file '$fileName' not found in assets. Falling back to first available: '$chosen'. Available files: ${available?.joinToString(", ")}" )
        }

        val assetPath = "sonar_sounds/$chosen" // only once
        logger.debug( "🔁 Reloading sonar file: $chosen" )


        // The old player is released before a new one replaces it, so only one native player
        // exists at a time.
        _mediaPlayer?.release() // force reload
        _mediaPlayer = MediaPlayer()

        // AssetFileDescriptor opening works only for assets stored uncompressed in the package.
        val afd: AssetFileDescriptor = applicationContext.assets.openFd(assetPath)
        _mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        // MediaPlayer no longer needs the descriptor once setDataSource returns, so closing it
        // here is allowed.
        afd.close()

        // prepare blocks until the player is ready. PlaySoundSonarAsync calls this on an IO
        // coroutine, and start() below needs a prepared player.
        _mediaPlayer!!.prepare()

        _currentSonarFileName = chosen // store the actually loaded file
        logger.debug( "MediaPlayer prepared with sonar sound '$chosen'" )
    }
    fun playOrRestartMediaPlayer() {
        logger.info( "playOrRestartMediaPlayer()" )
        // With no loaded player, nothing happens.
        _mediaPlayer?.let {
            // A sound already playing is restarted from position 0. A sound that has finished is
            // started again with start(), which plays from the beginning.
            if (it.isPlaying) {
                logger.info( "Restarting SonarSound from beginning" )
                it.seekTo(0)
            } else {
                logger.info( "Starting SonarSound playback" )
                it.start() //must be prepared
            }
        }
    }

    fun isFileLoaded(fileName: String): Boolean {
        // True only when a player exists and the last loaded asset has exactly this name.
        return _mediaPlayer != null && _currentSonarFileName == fileName
    }
}
