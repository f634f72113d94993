package com.calvivan.xopoz.ui.map

import android.graphics.Color
import android.graphics.Typeface
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import api.ApiService
import app.map.team.HitRadiusMarker
import app.map.team.LabelOverlay
import app.map.team.LocationCollector
import app.map.team.MapFragmentAction
import app.map.team.PoiLabelOverlay
import app.map.team.PoiMarkerDragListener
import app.map.team.ScaleOverlay
import app.map.team.TeamTrailLoader
import app.map.team.TrackingMode
import app.map.team.TrailRenderer
import app.export.VisibilityManager
import app.map.team.ZoomToTrackRunnable
import app.sensors.MagneticSensorManager
import app.shape.LocationHelper
import app.storage.AppSettings
import app.storage.StorageHub
import app.storage.SyncRepository
import app.ui.binding.MapBinding
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.GpsStatus
import com.calvivan.xopoz.model.LocHistory
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.User
import com.calvivan.xopoz.service.LocationService
import kotlinx.coroutines.launch
import logging.AppLogger
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import v3.s0_2

/*
 * Map screen. Keeps the map's GPS, connection, trail, zoom and marker displays
 * in step with the current state, and starts the coroutines that collect
 * locations and history.
 */
class MapFragment : Fragment() {

    val lock = Any()

    var maxZoom = 0.0

    lateinit var storageHub: StorageHub
    lateinit var _settingsStorage: AppSettings
    val clusterState: MapFragmentAction = MapFragmentAction(this)

    var sharedDeviceList: ArrayList<TeamDeviceCore>? = null
    var trackedMemberId: String = ""
    var vizStorage: VisibilityManager? = null

    var trackingMode = TrackingMode.Navigation
    lateinit var locationHelper: LocationHelper
    var deviceDetails: DeviceDetails? = null
    var deviceSecId: String? = null
    var authHeaderKey: String? = null
    var tileSource: s0_2? = null

    var orbitronTypeface: Typeface? = null
    lateinit var _historyLineDrawer: TrailRenderer
    var apiService: ApiService? = null
    var gridOverlay: ScaleOverlay? = null
    var currentUser: User? = null
    var isLandscape = false
    var _binding: MapBinding? = null
    val binding: MapBinding
        get() = _binding!!

    lateinit var dataStore: SyncRepository
    var cachedHistory: LocHistory? = null
    var isRunning = false
    var flagHide = false
    var isGpsReady = false
    var currentZoom = 0.0
    lateinit var database: XopozDatabase

    companion object {
        /**
         * Held in the companion object, so the value is shared by every instance and outlives any
         * single fragment.
         */
        @JvmField
        var defaultZoom = 15.0

        @JvmField
        var lastLocHistory: LocHistory? = null
    }

    val iconCache = HashMap<Any?, Any?>()

    val sensorMgr = MagneticSensorManager(this)

    fun startLocationCollect() {
        lifecycleScope.launch(block = LocationCollector(this@MapFragment))
    }

    fun updateTrailCircleVisibility() {
        val currentZoom = binding.mapView.zoomLevelDouble
        // The bound is inclusive: circles show at zoom 15.0 and above.
        val shouldShowCircles = currentZoom >= 15.0

        AppLogger.logger.info("Updating trail circle visibility - zoom: $currentZoom, show circles: $shouldShowCircles")

        val allMarkers = binding.mapView.overlays.filterIsInstance<Marker>()
        val foundTrailCircles = allMarkers.filter { marker ->
            val id = marker.id
            // Trail circles are recognised only by the "POSITION_" id prefix. POI markers ("POI_")
            // and group markers ("POI_GROUP_") never match.
            id != null && id.startsWith("POSITION_")
        }

        foundTrailCircles.forEach { marker ->
            marker.isEnabled = if (shouldShowCircles) true else false
        }

        // The map is redrawn only when at least one circle was touched.
        if (foundTrailCircles.isNotEmpty()) {
            AppLogger.logger.info("Updated visibility for ${foundTrailCircles.size} trail circle markers - enabled: $shouldShowCircles")
            binding.mapView.invalidate()
        }
    }

    fun bringUserMarkerToFront() {
        _settingsStorage.getTrailDurationHours()

        // The trail is drawn only while flagHide is true.
        if (!flagHide) {
            return
        }
        // isVisible is false until the fragment's view is attached and shown. Drawing before then
        // is skipped, not queued.
        if (!isVisible) {
            AppLogger.logger.warn("DrawTrailOfMainUser: skipped - fragment not isVisible yet (window-attach race)")
            return
        }

        cachedHistory?.let { history ->
            AppLogger.logger.info("Drawing user trail for ${deviceDetails!!.ticker}: ${history.positions.size} positions")
            _historyLineDrawer.drawHistory(binding.mapView, deviceDetails!!.ticker, history.positions, deviceDetails!!.color)
            updateTrailCircleVisibility()
            try {
                val userMarker = binding.mapView.overlays.find {
                    // The marker is matched by a title in the form "user-device". A null user or
                    // device becomes the text "null" and will not match.
                    it is HitRadiusMarker && it.title == "${currentUser?.displayName}-${deviceDetails?.displayName}"
                }

                userMarker?.let { marker ->
                    binding.mapView.overlays.remove(marker)
                    binding.mapView.overlays.add(marker)
                    AppLogger.logger.info("User marker brought to foreground")
                } ?: AppLogger.logger.warn("User marker not found to bring to foreground")

            } catch (e: Exception) {
                AppLogger.logger.error("Failed to bring user marker to foreground", emptyArray(), e)
            }
        }
    }

    fun updateZoomButtons() {
        val showZoomButtons = _settingsStorage.prefs.getBoolean("show_map_zoom_buttons", false)
        // Landscape always hides the buttons, whatever the setting. The setting defaults to
        // hidden.
        val shouldShow = showZoomButtons && !isLandscape

        if (shouldShow) {
            binding.zoomInButton.visibility = View.VISIBLE
            binding.zoomOutButton.visibility = View.VISIBLE
            AppLogger.logger.info("Zoom buttons visibility updated: showing")
        } else {
            binding.zoomInButton.visibility = View.GONE
            binding.zoomOutButton.visibility = View.GONE
            val reason = when {
                isLandscape -> "landscape mode"
                else -> "user setting disabled"
            }
            AppLogger.logger.info("Zoom buttons visibility updated: hiding - reason: $reason")
        }
    }

    fun startHistoryCollect() {
        lifecycleScope.launch(block = TeamTrailLoader(this@MapFragment))
    }

    fun zoomOnTrack(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double) {
        if (!isMapReady()) return
        val runnable = ZoomToTrackRunnable(this, minLat, maxLat, minLon, maxLon)

        AppLogger.logger.debug("zoomOnTrack: min=location=AVAILABLE max=location=AVAILABLE")
        // The mode is switched and the indicator refreshed at once. The zoom itself runs 500 ms
        // later on the map view's queue, with the bounds captured now.
        trackingMode = TrackingMode.FreeNav
        updateMapModeIndicator()
        binding.mapView.postDelayed(runnable, 500)
    }

    fun updateGpsStatusUi() {
        if (!isMapReady()) return

        val currentGpsStatus = LocationService._serviceInstance?.let { service ->
            val engine = service._gpsEngine
            val lastUpdateTime = engine.lastUpdateTime
            // Zero means the engine has never reported a fix. The timeout check is skipped and the
            // engine's own status is shown.
            if (lastUpdateTime > 0) {
                // Staleness limit is the refresh period plus two minutes. With a 5 minute period
                // it is 5*60*1000 + 120000 = 420000 ms, so a fix older than 7 minutes counts as a
                // timeout.
                val thresholdMs = (engine.settingsStorage.getRefreshPeriodMinutes() * 60 * 1000L) + (2 * 60 * 1000L)
                val timeSinceLastUpdate = System.currentTimeMillis() - lastUpdateTime

                // GPS silent for longer than the refresh period plus two minutes: try the network provider
                if (timeSinceLastUpdate > thresholdMs) {
                    AppLogger.logger.warn("\uD83D\uDEA8 GPS TIMEOUT DETECTED: ${timeSinceLastUpdate / (60 * 1000)}min since last update (threshold: ${thresholdMs / (60 * 1000)}min)")

                    val networkPoz: PozCore? = try {
                        val locationManager = engine.envData.systemServices.locationManager.value

                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            val networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            // A network fix is used only if it is at most 5 minutes old. Anything
                            // older is treated like no fix.
                            if (networkLocation != null && (System.currentTimeMillis() - networkLocation.getTime() <= (5 * 60 * 1000))) {
                                AppLogger.logger.info("Using recent network location: ${networkLocation.getAccuracy()}m accuracy")

                                engine.envData.getActiveDevSecId()
                                PozCore(
                                    latitude = networkLocation.getLatitude(),
                                    longitude = networkLocation.getLongitude(),
                                    accuracy = networkLocation.getAccuracy(),
                                    batteryLevel = engine.envData.getBatteryLevel()
                                )
                            } else {
                                AppLogger.logger.info("No recent network location available")
                                null
                            }
                        } else {
                            AppLogger.logger.info("Network location provider disabled")
                            null
                        }
                    } catch (e: SecurityException) {
                        AppLogger.logger.warn("Network location permission denied")
                        null
                    } catch (e: Exception) {
                        AppLogger.logger.error("Error getting network location", emptyArray(), e)
                        null
                    }

                    // Airplane mode is checked only when a network fix was found. If the check
                    // throws, airplane mode counts as off.
                    val airplaneModeOn = networkPoz != null && try {
                        Settings.Global.getInt(engine.envData.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) != 0
                    } catch (e: Exception) {
                        AppLogger.logger.error("Error checking airplane mode", emptyArray(), e)
                        false
                    }

                    // All three conditions must hold for ACTIVE. Only the status is changed here;
                    // the network fix itself is not handed to the engine. Any failure sets
                    // NO_SIGNAL.
                    if (networkPoz != null && !airplaneModeOn && engine.envData.isNetworkProviderEnabled()) {
                        AppLogger.logger.debug("\uD83C\uDF10 NETWORK FALLBACK SUCCESS: location=AVAILABLE, accuracy=${networkPoz.accuracy}m")
                        engine.setGpsStatus(GpsStatus.ACTIVE)
                        AppLogger.logger.debug("Network location available - LocationService will process via existing NETWORK provider")
                    } else {
                        AppLogger.logger.warn("\uD83C\uDF10 NETWORK FALLBACK FAILED: No network location available or airplane mode enabled")
                        engine.setGpsStatus(GpsStatus.NO_SIGNAL)
                    }
                }
            }

            val gpsStatusValue = engine.gpsStatus
            AppLogger.logger.debug("getCurrentGpsStatus(): $gpsStatusValue")
            // A missing service or a null engine status both show as INIT.
            gpsStatusValue ?: GpsStatus.INIT
        } ?: GpsStatus.INIT

        when (currentGpsStatus) {
            GpsStatus.INIT -> {
                binding.gpsStatusText.text = "Gps: Initializing"
                binding.gpsStatusText.setTextColor(pickColor("#6c757d", "#9ca3af"))
            }

            GpsStatus.ACTIVE -> {
                binding.gpsStatusText.text = "Gps: On"
                binding.gpsStatusText.setTextColor(Color.WHITE)
            }

            GpsStatus.NO_SIGNAL -> {
                binding.gpsStatusText.text = "Gps: No Signal"
                binding.gpsStatusText.setTextColor(pickColor("#ff8c00", "#fbbf24"))
            }

            GpsStatus.DISABLED -> {
                binding.gpsStatusText.text = "Gps: Disabled"
                binding.gpsStatusText.setTextColor(pickColor("#dc3545", "#f87171"))
            }
        }

        try {
            val service = LocationService._serviceInstance

            // With no running service, tracking counts as allowed and the warning stays hidden. An
            // exception also hides it.
            val isIntradayAllowed = service?.isTrackingTimeAllowed() ?: true

            if (!isIntradayAllowed) {
                binding.intradayWarning.visibility = View.VISIBLE
                AppLogger.logger.info("Intraday tracking blocked - showing warning label")
            } else {
                binding.intradayWarning.visibility = View.GONE
                AppLogger.logger.info("Intraday tracking allowed - hiding warning label")
            }
        } catch (e: Exception) {
            binding.intradayWarning.visibility = View.GONE
            AppLogger.logger.error("Error checking intraday status", emptyArray(), e)
        }

        AppLogger.logger.info("GPS status UI updated: $currentGpsStatus")
    }

    fun updateMapModeIndicator() {
        // Throws if deviceDetails is still null.
        val deviceName = deviceDetails!!.ticker

        val currentMapMode = when (trackingMode) {
            TrackingMode.Navigation -> {
                val myDeviceKey = currentTrackingKey()
                // An empty id, or one equal to this device's key, means this device is being
                // tracked.
                if (trackedMemberId.isNotEmpty() && trackedMemberId != myDeviceKey) {
                    val foundDevice = sharedDeviceList?.firstOrNull { device ->
                        device.memberId == trackedMemberId
                    }
                    // The tracked member is missing from the shared list, or the list is null.
                    foundDevice?.let {
                        "Tracking ${it.ownerDisplayName}.${it.ticker}"
                    } ?: "Bug"
                } else {
                    "Tracking $deviceName"
                }
            }

            TrackingMode.FreeNav -> "Free Nav"
            TrackingMode.Measure -> "Measure"
        }

        binding.modeIndicator.text = currentMapMode
        binding.modeIndicator.setTextColor(Color.WHITE)

        AppLogger.logger.info("Updated map mode indicator: $currentMapMode")
    }

    fun updateConnectionStatus() {
        if (!isMapReady()) return

        val serviceReady = LocationService._serviceInstance
        // With no running service, the connection always shows as off.
        val isOnline = if (serviceReady != null) {
            serviceReady._gpsEngine.pingSucceeded
        } else {
            false
        }

        if (isOnline) {
            binding.connectionStatus.text = "Web: On"
            binding.connectionStatus.setTextColor(Color.WHITE)
        } else {
            binding.connectionStatus.text = "Web: Off"
            val color = pickColor("#dc3545", "#f87171")
            binding.connectionStatus.setTextColor(color)
        }

        AppLogger.logger.info("Connection status UI updated: ${if (isOnline) "Online" else "Offline"}")
    }

    fun addPoiGroupMarker(pointGroup: PoiGroup) {
        try {
            val firstPoi = pointGroup.points.firstOrNull()

            // An empty group gets no marker and no label. Otherwise both are placed at the first
            // POI, not at the group's centre.
            if (firstPoi == null) {
                AppLogger.logger.warn("No POIs found in group ${pointGroup.name}, skipping group marker")
                return
            }

            val marker = HitRadiusMarker(binding.mapView)

            marker.hitRadius = 120

            marker.setPosition(GeoPoint(firstPoi.latitude, firstPoi.longitude))
            marker.setAnchor(0.5f, 1.0f)

            // Only the shown title drops the underscore. The marker id keeps the raw "_Main".
            val displayName = if (pointGroup.name == "_Main") "Main" else pointGroup.name
            marker.setTitle(displayName)
            marker.setId("POI_GROUP_${pointGroup.name}")

            val markerColor = pointGroup.htmlColor
            val iconDrawable = createHeadingArrowDrawable(markerColor)
            marker.setIcon(iconDrawable)
            // Group markers are fixed, while single POI markers below are draggable.
            marker.setDraggable(false)

            binding.mapView.overlays.add(marker)

            addPoiGroupTextOverlay(pointGroup, firstPoi)

            AppLogger.logger.info("Added POI group marker: ${pointGroup.name} at location=AVAILABLE")

        } catch (e: Exception) {
            AppLogger.logger.error("Error creating POI group marker for: ${pointGroup.name}", emptyArray(), e)
        }
    }

    fun addPoiGroupTextOverlay(pointGroup: PoiGroup, firstPoi: Poi) {
        try {
            val displayName = if (pointGroup.name == "_Main") "Main" else pointGroup.name
            val textOverlay = LabelOverlay(this, GeoPoint(firstPoi.latitude, firstPoi.longitude), displayName)
            binding.mapView.overlays.add(textOverlay)
            AppLogger.logger.info("Added POI group text overlay: $displayName")
        } catch (e: Exception) {
            AppLogger.logger.error("Error creating POI group text overlay for: ${pointGroup.name}", emptyArray(), e)
        }
    }

    fun addPoiMarker(poi: Poi, colorHex: String) {
        val marker = HitRadiusMarker(binding.mapView)

        marker.hitRadius = 120

        marker.setPosition(GeoPoint(poi.latitude, poi.longitude))
        marker.setAnchor(0.5f, 1.0f)
        marker.setTitle(poi.name)
        if (poi.description.isNotEmpty()) {
            marker.setSnippet(poi.description)
        }
        marker.setId("POI_${poi.secId}")

        val iconDrawable = createHeadingArrowDrawable(colorHex)
        marker.setIcon(iconDrawable)
        marker.setDraggable(true)

        // The listener keeps a reference to this poi.
        marker.setOnMarkerDragListener(PoiMarkerDragListener(this, poi))

        binding.mapView.overlays.add(marker)

        // If the label fails, the marker stays on the map without it.
        try {
            val textOverlay = PoiLabelOverlay(this, poi)
            binding.mapView.overlays.add(textOverlay)
        } catch (e: Exception) {
            AppLogger.logger.error("Error adding POI text overlay for: ${poi.name}", emptyArray(), e)
        }

        AppLogger.logger.info("Added POI marker: ${poi.name} at location=AVAILABLE")
    }

    fun applyTileSourceMaxZoom(source: XYTileSource) {
        // If the source allows up to 18 and the map sits at 19, the map drops to 18 and
        // currentZoom follows. A map already at or below the limit keeps its zoom.
        maxZoom = source.maximumZoomLevel.toDouble()
        binding.mapView.setMaxZoomLevel(maxZoom)
        if (binding.mapView.zoomLevelDouble > maxZoom) {
            binding.mapView.controller.setZoom(maxZoom)
            currentZoom = maxZoom
            AppLogger.logger.debug("Tile source max zoom $maxZoom below current zoom \u2014 zoomed out to honor layer coverage")
        }
    }

}
