package com.calvivan.xopoz.ui.map

import android.Manifest
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.ApiService
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.LocHistory
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.User
import com.calvivan.xopoz.service.LocationService
import databinding.MapFragmentBinding
import app.location.SecureKeyStore as EnvData
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import app.map.team.CompassTiltListener
import app.map.team.CrosshairOverlay
import mapsupport.OverlayController
import app.map.team.TrackingMode
import org.osmdroid.tileprovider.BitmapPool
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Polyline
import app.constraints.EventBroadcastReceiver
import app.storage.AppSettings
import app.storage.DeviceSettingsStorage
import app.storage.StorageHub
import app.core.MemoryLogger
import util.ServiceStatus

class MapFragment : Fragment() {

    var cachedHistory: LocHistory? = null
    var flagHide: Boolean = false
    var flagHideTimer: Job? = null

    // Current user details
    var currentUserDetail: User? = null
    var historyPollJob: Job? = null
    var pendingHideRunnable: Runnable? = null
    var vScrollLayout: Polyline? = null
    var trackCount: Int = 0
    var gridOverlayEnabled: Boolean = false
    var uiHandler: Handler? = null
    var compassListener: CompassTiltListener? = null
    var compassOverlay: CompassOverlay? = null
    var currentSpeed: Double = 0.0
    var handler: Handler? = null

    // Team timer runnable
    var locationOverlay: Runnable? = null
    var _binding: MapFragmentBinding? = null
    var overlayController: OverlayController? = null
    lateinit var _storageHub: StorageHub
    var currentLabel: String? = null
    lateinit var _settingsStorage: AppSettings
    lateinit var database: XopozDatabase
    lateinit var apiService: ApiService
    var currentTag: String? = null
    lateinit var _envData: EnvData
    lateinit var _deviceSettingsStorage: DeviceSettingsStorage
    var markerOverlay: CrosshairOverlay? = null
    var GPS_READY: Boolean = false
    var sharedDeviceList: ArrayList<TeamDeviceCore>? = null
    val badgeKey: String
    var currentZoomLevel: Double = 12.0
    var trackingMode: TrackingMode = TrackingMode.TrackingUser
    var lastNonMeasurementMode: TrackingMode = TrackingMode.TrackingUser
    val createdAt: Long
    var trackedDeviceId: String = ""
    var isRunning: Boolean = false
    val sensorSimHandler = Handler(Looper.getMainLooper())
    val sensorSimRunnable: Runnable
    val iconFactory: EventBroadcastReceiver
    val markerMap: HashMap<String, Any> = HashMap()
    val fixedValue: Int

    /** Returns the latest stored position, or null if none is stored. */
    val storageVar: PozCore?
        get() = _storageHub.database.latestPosition()

    /** Returns the currently loaded device details. */
    fun loadDeviceDetails(): DeviceDetails? {
        // Any load failure is logged and reported as null, so callers must handle a missing
        // result.
        return try {
            _deviceSettingsStorage.load()
        } catch (e: Exception) {
            Logger.logger.error("Failed to load device settings", arrayOf<Any>(), e)
            null
        }
    }

    override fun onDestroyView() {
        Logger.logger.debug("---- MapFragment.onDestroyView($badgeKey)")
        super.onDestroyView()

        // Cancel all coroutine jobs
        cancelJobs()

        pendingHideRunnable = null
        vScrollLayout = null
        trackCount = 0
        stopBlink()
        uiHandler = null

        // Stop team timer
        locationOverlay?.let { handler?.removeCallbacks(it) }
        locationOverlay = null
        Logger.logger.info("MapFragment: Team timer stopped")
        handler = null
        // Queued sensor-simulation callbacks must be removed here; sensorSimHandler is bound to
        // the main looper and would otherwise keep running after the view is gone.
        sensorSimHandler.removeCallbacks(sensorSimRunnable)

        // Unregister compass sensors
        compassListener?.let { listener ->
            if (listener.isSensorsRegistered) {
                listener.sensorManager.unregisterListener(listener)
                listener.isSensorsRegistered = false
                Logger.logger.info("Compass sensors unregistered")
            }
        }
        compassListener = null
        compassOverlay = null
        overlayController = null
        markerOverlay = null

        // Cleanup map resources
        try {
            // Map teardown errors are logged and swallowed so that _binding is still cleared
            // afterwards.
            _binding!!.mapView.onPause()
            _binding!!.mapView.onDetach()
            _binding!!.mapView.tileProvider?.clearTileCache()
            BitmapPool.getInstance().clearBitmapPool()
        } catch (e: Exception) {
            Logger.logger.exception(e, "Error during map cleanup")
        }

        // _binding is nulled last because every step above dereferences it.
        _binding = null
    }

    fun findMainUserMemberId(): String? {
        return try {
            val mainUserDeviceId = _envData.mainDeviceSecId() ?: return null
            val sharedDevices = sharedDeviceList ?: return null
            // Returns null when there is no main device id, no shared list, or no matching device.
            // If device ids repeat, the first match wins.
            val mainUser = sharedDevices.find { it.deviceSecId == mainUserDeviceId }
            mainUser?.memberId
        } catch (e: Exception) {
            Logger.logger.error("Error finding main user member ID", arrayOf<Any>(), e)
            null
        }
    }

    fun parseThemeColor(lightColor: String, darkColor: String): Int {
        return try {
            val envData = _envData
            val isDarkTheme = try {
                (envData.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            } catch (e: Exception) {
                Logger.logger.error("Error checking dark theme", arrayOf<Any>(), e)
                false
            }

            // A failed theme check falls back to the light color, and so does a dark color that
            // fails to parse. lightColor must always parse, because the fallback parses it again
            // and would throw.
            if (isDarkTheme) Color.parseColor(darkColor)
            else Color.parseColor(lightColor)
        } catch (e: Exception) {
            Color.parseColor(lightColor)
        }
    }

    fun handleLocationUpdate() {
        Logger.logger.debug("---- handleLocationUpdate() - showTrail= $isRunning")

        lifecycleScope.launch {
            updateMarkers()
        }
    }

    val hasBinding: Boolean
        get() = _binding != null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the share action is forwarded to the activity. Everything else returns false, and
        // so does share when the fragment is detached.
        if (item.itemId == R.id.action_share) {
            val activity = activity
            if (activity != null) {
                return activity.onOptionsItemSelected(item)
            }
        }
        return false
    }

    fun wakeHideButton(source: String) {
        val wasActive = flagHide
        flagHide = false
        if (wasActive) {
            Logger.logger.debug("[FLAG-HIDE-BTN] wake  flagHide=false  source=$source")
        } else {
            Logger.logger.debug("[FLAG-HIDE-BTN] stay  flagHide=false  source=$source")
        }
        updateButtonVisibility()
        flagHideTimer?.cancel()
        // Any running timer is cancelled first so that only one hide timer exists. The new timer
        // is tied to the view lifecycle and ends when the view is destroyed.
        flagHideTimer = viewLifecycleOwner.lifecycleScope.launch { flagHideBtnTimer() }
    }

    override fun onPause() {
        Logger.logger.debug("---- MapFragment.onPause($badgeKey)")
        MemoryLogger.logMemory("MapFragment.onPause", "overlays=${_binding!!.mapView.overlays.size}")
        super.onPause()

        // This needs a live binding; onPause must not run after onDestroyView has nulled it.
        _binding!!.mapView.onPause()

        compassListener?.let { listener ->
            if (listener.isSensorsRegistered) {
                listener.sensorManager.unregisterListener(listener)
                listener.isSensorsRegistered = false
                Logger.logger.info("Compass sensors unregistered")
            }
        }

        // Stop team timer
        locationOverlay?.let { handler?.removeCallbacks(it) }
        locationOverlay = null
        Logger.logger.info("MapFragment: Team timer stopped")

        flagHideTimer?.cancel()
        flagHideTimer = null
        Logger.logger.debug("[FLAG-HIDE-BTN] paused   timer cancelled")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            // An empty grantResults array, as on a cancelled request, is treated as a denial.
            // applyMapState runs on both outcomes.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationService.startService(requireContext())

                applyMapState()
                if (_envData.hasLocationPermission()) {
                    lifecycleScope.launch { saveMyPositionToTelemetry() }
                }
                updateGpsStatusUi()
                Toast.makeText(requireContext(), "Location permission granted", Toast.LENGTH_SHORT).show()
                return
            }
            applyMapState()
            Toast.makeText(requireContext(), "Location permission denied", Toast.LENGTH_SHORT).show()
        }
    }

    fun zoomIn() {
        val currentZoom = _binding!!.mapView.zoomLevelDouble
        val oldZoom = currentZoomLevel

        // 19.0 is the upper bound; at or above it the zoom request is refused.
        if (currentZoom < 19.0) {
            _binding!!.mapView.controller.zoomIn()
            saveViewState()

            // Update trail circle visibility
            updateTrailCircleVisibility()

            // Get the new zoom level AFTER zoom action
            val newZoom = _binding!!.mapView.zoomLevelDouble

            // POI grouping changes at zoom 13 and zoom 7
            if (oldZoom < 13.0 && newZoom >= 13.0 || oldZoom >= 13.0 && newZoom < 13.0 ||
                oldZoom < 7.0 && newZoom >= 7.0 || oldZoom >= 7.0 && newZoom < 7.0
            ) {
                updatePoiDisplay()
                Logger.logger.info("POI group threshold crossed during zoom in - zoom: $oldZoom \u2192 $newZoom")
            }

            Logger.logger.info("Zoom in - new zoom level: $newZoom")
        } else {
            Logger.logger.info("Zoom in blocked - at maximum zoom level: $currentZoom")
        }
    }

    override fun onResume() {
        Logger.logger.debug("---- MapFragment.onResume($badgeKey)")
        MemoryLogger.logMemory("MapFragment.onResume", "overlays=${_binding!!.mapView.overlays.size}")

        // _storageHub must be assigned before storageVar is read, since storageVar goes through
        // it.
        _storageHub = StorageHub.getInstance()

        // Log timezone information
        val timeZone = TimeZone.getDefault()
        // Integer division drops minutes and rounds toward zero, so +5:30 (19800000 ms) logs as
        // UTC+5 and -3:30 as UTC-3. The minus sign comes from the number itself. rawOffset
        // excludes daylight saving.
        val offsetHours = timeZone.rawOffset / (1000 * 60 * 60)
        val offsetSign = if (offsetHours >= 0) "+" else ""
        Logger.logger.debug("Local TimeZone = ${timeZone.id} (UTC$offsetSign${offsetHours})")

        super.onResume()
        try {
            _binding!!.mapView.onResume()
            LocationService.setMapVisible(true)
        } catch (e: Exception) {
            Logger.logger.exception(e, "Error during map resume")
        }

        _binding!!.mapView.post {
            // By the time the post runs, the view may already be destroyed, so the binding is read
            // with a safe call.
            _binding?.mapView?.invalidate()
        }

        // Request focus on the map container
        _binding!!.rootLayout.requestFocus()

        // Restart flag hide button timer
        wakeHideButton("onResume")

        val listener = compassListener
        val compassStarted = if (listener != null) {
            // The isSensorsRegistered guard keeps sensors from being registered twice; onPause
            // clears the flag after unregistering, so each resume registers again.
            if (listener.isCompassAvailable && !listener.isSensorsRegistered) {
                val rotationRegistered = listener.sensorManager.registerListener(
                    listener,
                    listener.rotationSensor,
                    SensorManager.SENSOR_DELAY_UI
                )
                val accelerometer = listener.accelerometer
                val accelRegistered = if (accelerometer != null) {
                    listener.sensorManager.registerListener(
                        listener,
                        accelerometer,
                        SensorManager.SENSOR_DELAY_UI
                    )
                } else {
                    Logger.logger.warn("Accelerometer not available - tilt detection disabled")
                    true
                }
                // A missing accelerometer counts as success, so only a failed rotation-vector
                // registration leaves isSensorsRegistered false.
                listener.isSensorsRegistered = rotationRegistered && accelRegistered

                if (listener.isSensorsRegistered) {
                    Logger.logger.info("Compass sensors registered with SENSOR_DELAY_UI (60Hz) for responsive EMA filtering")
                } else {
                    Logger.logger.warn("Failed to register rotation vector sensor")
                }
                listener.isSensorsRegistered
            } else {
                if (!listener.isCompassAvailable) {
                    Logger.logger.warn("Compass not available - rotation vector sensor missing")
                }
                if (listener.isSensorsRegistered) {
                    Logger.logger.info("Sensors already registered")
                }
                false
            }
        } else {
            false
        }
        if (!compassStarted) {
            Logger.logger.warn("Failed to start compass sensors")
        }

        startHistoryCollect()
        viewLifecycleOwner.lifecycleScope.launch { updateMarkers() }

        // Start team timer
        locationOverlay = Runnable {
            if (shouldMemberUpdate()) {
                if (isRunning) {
                    fetchMemberTrailUpdate()
                }
            }
            locationOverlay?.let { handler?.postDelayed(it, 20000L) }
        }.also {
            handler?.postDelayed(it, 20000L)
        }
        Logger.logger.info("MapFragment: Team timer started (20s interval)")

        if (ServiceStatus.isRunning) {
            restartJobs()
        }

        // Check for pending tracking request
        val pendingMember = MainActivity.pendingTrackingRequest
        // Each pending request is read once and cleared, so a later resume does not replay it. The
        // 500 ms delay lets the map settle before it moves.
        if (pendingMember != null) {
            Logger.logger.debug("Processing pending tracking request for member: $pendingMember")
            _binding!!.mapView.postDelayed({
                trackMember(pendingMember)
            }, 500)
            MainActivity.pendingTrackingRequest = null
        }

        // Check for pending center request
        val pendingCoordinate = MainActivity.pendingCenterCoordinate
        if (pendingCoordinate != null) {
            pendingCoordinate.latitude
            pendingCoordinate.longitude
            Logger.logger.debug("Processing pending center request for location: location=AVAILABLE")
            _binding!!.mapView.postDelayed({
                centerOnLocation(pendingCoordinate)
            }, 500)
            MainActivity.pendingCenterCoordinate = null
        }

        // Check for pending zoom on track request
        val pendingZoomBounds = MainActivity.pendingZoomOnTrack
        if (pendingZoomBounds != null) {
            MainActivity.pendingZoomOnTrack = null
            val (minLat, maxLat, minLon, maxLon) = pendingZoomBounds
            zoomOnTrack(minLat, maxLat, minLon, maxLon)
        }

        // Check for pending deep link coordinates
        val pendingDeepLink = MainActivity.pendingDeepLinkCoordinates
        if (pendingDeepLink != null) {
            Logger.logger.debug("Processing pending deep link coordinates: ${pendingDeepLink.latitude}, ${pendingDeepLink.longitude}")
            _binding!!.mapView.postDelayed({
                handleDeepLinkCoordinatesInternal(pendingDeepLink)
            }, 500)
            MainActivity.pendingDeepLinkCoordinates = null
        }
    }

    fun zoomOut() {
        val currentZoom = _binding!!.mapView.zoomLevelDouble
        val oldZoom = currentZoomLevel

        // 4.0 is the lower bound; at or below it the zoom request is refused.
        if (currentZoom > 4.0) {
            _binding!!.mapView.controller.zoomOut()
            saveViewState()

            // Update trail circle visibility
            updateTrailCircleVisibility()

            // Get the new zoom level AFTER zoom action
            val newZoom = _binding!!.mapView.zoomLevelDouble

            // POI grouping changes at zoom 13 and zoom 7
            if (oldZoom < 13.0 && newZoom >= 13.0 || oldZoom >= 13.0 && newZoom < 13.0 ||
                oldZoom < 7.0 && newZoom >= 7.0 || oldZoom >= 7.0 && newZoom < 7.0
            ) {
                updatePoiDisplay()
                Logger.logger.info("POI group threshold crossed during zoom out - zoom: $oldZoom \u2192 $newZoom")
            }

            Logger.logger.info("Zoom out - new zoom level: $newZoom")
        } else {
            Logger.logger.info("Zoom out blocked - at minimum zoom level: $currentZoom")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the trail flag is saved here; the other view state is kept in the companion object
        // in onStop.
        outState.putBoolean("show_trail", isRunning)
    }

    fun saveViewState() {
        val currentZoom = _binding!!.mapView.zoomLevelDouble
        currentZoomLevel = currentZoom

        // Save zoom level to settings
        _settingsStorage.prefs.putFloat("map_zoom_level", currentZoom.toFloat())

        // Save the current device location as map center
        val deviceLocation = storageVar
        if (deviceLocation != null) {
            val lat = deviceLocation.latitude
            val lon = deviceLocation.longitude
            val prefs = _settingsStorage.prefs
            prefs.putFloat("map_center_latitude", lat.toFloat())
            prefs.putFloat("map_center_longitude", lon.toFloat())
        } else {
            Logger.logger.info("Saved zoom level: $currentZoomLevel (no current location for map center)")
        }
        if (gridOverlayEnabled) {
            // The delayed invalidate uses a safe call because the view may be destroyed within the
            // 100 ms.
            _binding!!.mapView.postDelayed({
                _binding?.mapView?.invalidate()
            }, 100)
        }
    }

    override fun onStart() {
        Logger.logger.debug("---- MapFragment.onStart($badgeKey)")
        super.onStart()

        val filter = IntentFilter().apply {
            addAction("com.calvivan.xopoz.POSITION_UPDATE")
            addAction("com.calvivan.xopoz.LOCATION_PERMISSION_DENIED")
            addAction("com.calvivan.xopoz.REFRESH_HISTORY_LINES")
            addAction("com.calvivan.xopoz.LOAD_MBTILES_MAP")
            addAction("com.calvivan.xopoz.MAP_STYLE_CHANGED")
            addAction("com.calvivan.xopoz.SERVICE_READY")
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(iconFactory, filter)

        // Check location permission
        if (_envData.hasLocationPermission()) {
            LocationService.startService(requireContext())
            updateGpsStatusUi()
            return
        }
        // Request code 1 must match the check in onRequestPermissionsResult. When permission is
        // already held, the early return skips the request.
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            1
        )
        updateGpsStatusUi()
    }

    fun showNameInputDialog(option: Boolean, key: String, onConfirm: (String) -> Unit) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_name_input, null)
        val nameInput = view.findViewById<EditText>(R.id.name_input)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(view)
            .setCancelable(true)
            .create()
        view.findViewById<Button>(R.id.cancel_button).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.save_button).setOnClickListener {
            val name = nameInput.text.toString().trim()
            // Input is trimmed; blank input leaves the dialog open and onConfirm is not called.
            if (name.isNotEmpty()) {
                onConfirm(name)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    override fun onStop() {
        Logger.logger.debug("---- MapFragment.onStop($badgeKey)")
        super.onStop()

        LocationService.setMapVisible(false)

        // Save current view state (zoom and center)
        Logger.logger.info("saveCurrentViewState()")
        val currentCenter = _binding!!.mapView.mapCenter
        val centerPoint = if (currentCenter != null) GeoPoint(currentCenter.latitude, currentCenter.longitude) else null
        storageVar
        var sessionMode = trackingMode
        // Measurement mode is never persisted; the mode in use before measurement is saved in its
        // place.
        if (sessionMode == TrackingMode.Measurement) {
            sessionMode = lastNonMeasurementMode
        }
        val zoom = _binding!!.mapView.zoomLevelDouble

        // Save state to companion object
        lastCenter = centerPoint
        lastZoomLevel = zoom
        lastGpsReady = GPS_READY
        lastDeviceList = sharedDeviceList
        lastHistory = cachedHistory
        lastMapMode = sessionMode
        lastTrackedMemberId = trackedDeviceId

        // This must pair with the registerReceiver call in onStart, using the same iconFactory
        // instance.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(iconFactory)
    }

    companion object {
        @JvmField
        var lastCenter: GeoPoint? = null

        @JvmField
        var lastZoomLevel: Double = 15.0

        @JvmField
        var lastGpsReady: Boolean = false

        @JvmField
        var lastDeviceList: ArrayList<TeamDeviceCore>? = null

        @JvmField
        var lastHistory: LocHistory? = null

        @JvmField
        var lastMapMode: TrackingMode = TrackingMode.TrackingUser

        @JvmField
        var lastTrackedMemberId: String = ""
    }
}
