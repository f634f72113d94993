package com.calvivan.xopoz.ui.map

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDestination
import androidx.navigation.fragment.findNavController
import app.auth.ValueMapper
import app.export.VisibilityManager
import app.location.BearingCalculator
import app.location.LocalStore
import app.location.SecureKeyStore
import app.map.team.CompassTiltListener
import app.map.team.CrosshairOverlay
import app.map.team.DistanceOverlay
import app.map.team.GradientOverlay
import app.map.team.HeadingLineOverlay
import app.map.team.MapButtonListener
import app.map.team.MapCallback
import app.map.team.MapFragmentAction
import app.map.team.MapTouchListener
import app.map.team.MapZoomListener
import app.map.team.ScaleOverlay
import app.map.team.TrackingMode
import app.map.team.TrailRenderer
import app.map.team.VolumeKeyListener
import app.remote.ApiClientProvider
import app.storage.AppSettings
import app.storage.DeviceSettingsStorage
import app.storage.PoiRepository
import app.storage.StorageHub
import app.storage.StorageHubProvider
import app.storage.TeamCache
import app.storage.SyncRepository
import api.ApiService
import app.ui.binding.MapBinding
import app.log.AppLogger
import app.request.RequestUtils
import app.font.FontLoader
import com.calvivan.xopoz.R
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.LocHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint

class MapFragment : Fragment() {

    lateinit var binding: MapBinding
    var blinkHandler: Handler? = null
    var mainHandler: Handler? = null
    var gridOverlay: ScaleOverlay? = null
    var gridOverlayEnabled = false

    var compassTiltListener: CompassTiltListener? = null
    var compassOverlay: CompassOverlay? = null
    var headingLineOverlay: HeadingLineOverlay? = null

    var isPortrait = false

    /**
     * Companion fields are shared by every instance of this fragment. They outlive view and
     * fragment recreation, but not the end of the process.
     */
    companion object {
        // Saved view state, restored when the view is recreated
        var savedCenterPoint: GeoPoint? = null
        var savedZoom = 15.0
        var savedFollowMode = false
        var savedTrailPoints: ArrayList<LocHistory>? = null
        var savedHistory: LocHistory? = null
        var savedMapMode: TrackingMode = TrackingMode.TrackingUser
        var savedTrackedMemberId: String = ""
    }

    /**
     * The hex identity hash tells fragment instances apart in the log lines.
     */
    val identityTag: String = Integer.toHexString(System.identityHashCode(this))
    lateinit var _storageHub: StorageHub
    var deviceSecId: String? = null
    lateinit var _settingsStorage: AppSettings
    var database: XopozDatabase? = null
    var vizStorage: VisibilityManager? = null
    var cacheStore: PoiRepository? = null
    var networkStore: TeamCache? = null
    var exportStore: DeviceSettingsStorage? = null
    var lineTrailOverlay: TrailRenderer? = null
    var apiService: ApiService? = null
    var dataStore: SyncRepository? = null
    lateinit var _envData: SecureKeyStore

    var currentZoomLevel = 0.0

    var dragMarker: GradientOverlay? = null
    var smoothMoveTimer: BearingCalculator? = null
    var orbitronTypeface: Typeface? = null
    var cachedHistory: LocHistory? = null

    var isGpsActive = false
    var cachedHistories: ArrayList<LocHistory>? = null

    var trackOverlay: DistanceOverlay? = null
    var markerOverlay: CrosshairOverlay? = null

    // Marker state for map mode/tracking
    var currentMapMode: TrackingMode = TrackingMode.TrackingUser
    var trackingDevId: String = ""

    // Trail visibility, saved as "show_trail"
    var isRunning = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        AppLogger.defaultLogger().debug("---- MapFragment.onCreateView($identityTag)")
        // findNavController throws when the fragment is not hosted by a NavHost. Catching it keeps
        // this diagnostic log from failing view creation.
        val dest: NavDestination? = try {
            findNavController().currentDestination
        } catch (e: Exception) {
            null
        }
        AppLogger.defaultLogger().debug(
            "[NAV-TROUBLESHOOTING] MapFragment.onCreateView($identityTag) navDest=${dest?.label}(0x${
                dest?.id?.toString(16) ?: "?"
            })"
        )
        a0()
        // Inflate binding
        binding = MapBinding.inflate(inflater, container, false)

        _envData = SecureKeyStore(context = requireContext())
        isPortrait =
            resources.getBoolean(R.bool.isLandscape)

        if (savedInstanceState != null) {
            // The default is the field's current value, so a missing key keeps trails hidden.
            isRunning = savedInstanceState.getBoolean("show_trail", isRunning)
        }

        // ===== Storage hub and its stores =====
        _storageHub = StorageHubProvider.getHub()
        _settingsStorage = _storageHub.tripStore
        database = _storageHub.database
        vizStorage = _storageHub.cacheStore
        cacheStore = _storageHub.mapStore
        networkStore = _storageHub.prefStore
        exportStore = _storageHub.tokenStore
        lineTrailOverlay = TrailRenderer()
        val locationStore = LocalStore()
        smoothMoveTimer = BearingCalculator(locationStore)
        RequestUtils.configure(ValueMapper(19))

        val localProfile =
            File(_envData.context.filesDir, "user_profile.json")

        ApiClientProvider.create(_envData)

        CoroutineScope(Dispatchers.Default)
        dataStore = _storageHub.getMemberStore()

        apiService = ApiClientProvider.create(_envData)

        deviceSecId = _envData.activeDevSecId

        // Falls back to the platform bold face when the font cannot be loaded.
        orbitronTypeface =
            FontLoader.load(requireContext(), R.font.orbitron_bold)
                ?: Typeface.DEFAULT_BOLD

        Configuration.getInstance().load(
            requireContext(),
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
        // This is set after load() so that a value read from preferences cannot replace it.
        Configuration.getInstance()
            .setUserAgentValue("Xopoz/1.0")

        // Map setup is skipped when the tile source cannot be built
        run {
            val tileSource = try {
                buildTileSource()
            } catch (e: Exception) {
                AppLogger.defaultLogger()
                    .error(
                        "Map configuration failure — map will remain blank until config is fixed",
                        arrayOf<Any>(),
                        e
                    )
                // A failed tile source skips everything left in this block, so dragMarker,
                // gridOverlay, markerOverlay and trackOverlay stay null and the map listeners are
                // never attached. The buttons and compass below are still set up.
                return@run
            }

            // With destroy mode off, the map view is not torn down when it is detached from the
            // window.
            binding.w.destroyMode = false
            binding.w.setTileSource(tileSource)


            binding.w.tilesScaledToDpi = true
            // The scale is stored as a whole percent, so the default 100 becomes 1.0f and 150
            // becomes 1.5f.
            val mScale = _settingsStorage.store.getInt("map_xscale", 100) / 100f
            binding.w.tilesScaleFactor = mScale
            AppLogger.defaultLogger()
                .debug("isTilesScaledToDpi: ${binding.w.isTilesScaledToDpi}")

            AppLogger.defaultLogger().debug("Current mapServer:")
            AppLogger.defaultLogger().debug("    Name     : ${tileSource.name()}")
            AppLogger.defaultLogger().debug("    Base URLs: ${tileSource.baseUrl}")
            AppLogger.defaultLogger().debug("    Tile Size: ${tileSource.tileSizePixels}")
            AppLogger.defaultLogger().debug("    Min Zoom : ${tileSource.minimumZoomLevel}")
            AppLogger.defaultLogger().debug("    Max Zoom : ${tileSource.maximumZoomLevel}")
            AppLogger.defaultLogger().debug("    File Ext : ${tileSource.imageFilenameEnding()}")

            // These colors fill the tile area while tiles are still loading.
            binding.w.overlayManager.tilesOverlay.loadingBackgroundColor = Color.parseColor("#0A0F1C")
            binding.w.overlayManager.tilesOverlay.loadingLineColor = Color.parseColor("#14203A")

            dragMarker = GradientOverlay()
            // Map the "reality" percentage to an inverted overlay alpha (0..255)
            var alpha = _settingsStorage.store.getInt("map_reality", 60)
            // Inverts the "reality" percentage into overlay alpha after clamping it to 0..100. The
            // default 60 gives 40, then (0.40 * 255).toInt() = 102. Reality 100 makes the overlay
            // fully transparent and 0 makes it opaque (255).
            alpha = 100 - alpha.coerceIn(0, 100)
            val alphaMapped = ((alpha / 100f) * 255f).toInt().coerceIn(0, 255)
            dragMarker!!.alpha = alphaMapped
            // Index 0 puts this overlay first in the list, so it is drawn under every other
            // overlay. A grid added later at index 0 is drawn beneath it.
            binding.w.overlays.add(0, dragMarker)

            binding.w.setMultiTouchControls(true)
            binding.w.setBuiltInZoomControls(false)

            // --- Restore and apply saved zoom ---
            currentZoomLevel =
                try {
                    // SharedPreferences.getFloat throws ClassCastException if the key holds
                    // another type, so any read failure falls back to zoom 15.0.
                    _settingsStorage.store.prefs.getFloat("map_zoom_level", 15.0f).toDouble()
                } catch (e: Exception) {
                    AppLogger.defaultLogger()
                        .error(
                            "Error reading map zoom level, returning default 15.0",
                            arrayOf<Any>(),
                            e
                        )
                    15.0
                }



            binding.w.controller.setZoom(currentZoomLevel)

            AppLogger.defaultLogger()
                .info("Loaded saved zoom level from settings: $currentZoomLevel")

            binding.w.setOnTouchListener(
                MapTouchListener(0, this@MapFragment)
            )
            binding.w.addMapListener(MapZoomListener(this@MapFragment))
            applyTileSourceMaxZoom(tileSource)

            // Load grid overlay state from preferences and apply it
            gridOverlayEnabled =
                _settingsStorage.store.prefs.getBoolean("grid_overlay_enabled", false)
            AppLogger.defaultLogger().info("Restoring grid overlay state: $gridOverlayEnabled")

            if (gridOverlayEnabled) {
                gridOverlay = ScaleOverlay(requireContext())
                binding.w.overlays.add(0, gridOverlay)
                // The grid label and the blue button state are set only when the grid was enabled
                // in preferences.
                binding.q.visibility = View.VISIBLE
                binding.q.text = "Grid"
                binding.q.setTextColor(Color.WHITE)
                // Posting defers the grid action until the map view has been laid out.
                binding.w.post(MapFragmentAction(this@MapFragment, 2))
                binding.d.setBackgroundResource(R.drawable.button_circle_me_blue)
                AppLogger.defaultLogger()
                    .info("Set grid overlay button to BLUE (enabled)")
            } else {
                binding.d.setBackgroundResource(R.drawable.button_circle_gray)
                AppLogger.defaultLogger()
                    .info("Set grid overlay button to GRAY (disabled)")
            }
            binding.e.setBackgroundResource(R.drawable.button_circle_gray)
            AppLogger.defaultLogger()
                .info("Initialized measurement button to GRAY")

            // Initialize trail button color based on saved trail visibility state
            // Trail button: BLUE when trails visible, GRAY when trails hidden
            if (isRunning) {
                binding.h.setBackgroundResource(R.drawable.button_circle_me_blue)
                AppLogger.defaultLogger()
                    .info("Initialized trail button to BLUE (trails visible)")
            } else {
                binding.h.setBackgroundResource(R.drawable.button_circle_gray)
                AppLogger.defaultLogger()
                    .info("Initialized trail button to GRAY (trails hidden)")
            }

            // Marker and track overlays
            markerOverlay = CrosshairOverlay(requireContext())
            markerOverlay?.let {

                binding.w.overlays.add(it)

            }
            trackOverlay = DistanceOverlay(requireContext())
            binding.w.overlays.add(trackOverlay)

            // This runs after the map view's first layout pass, once all overlays above are in
            // place.
            binding.w.post(MapFragmentAction(this@MapFragment, 0))
        }


        binding.i.setOnClickListener(MapButtonListener(this, 0))

        binding.j.setOnClickListener(MapButtonListener(this, 1))

        binding.f.setOnClickListener(MapButtonListener(this, 2))


        binding.b.setOnClickListener(MapButtonListener(this, 3))

        binding.c.setOnClickListener(MapButtonListener(this, 4))

        binding.g.setOnClickListener(MapButtonListener(this, 5))

        binding.d.setOnClickListener(MapButtonListener(this, 6))

        binding.h.setOnClickListener(MapButtonListener(this, 7))

        binding.e.setOnClickListener(MapButtonListener(this, 8))
        binding.m.setOnClickListener(MapButtonListener(this, 9))

        // Ensure the root layout can receive key events / has focus
        binding.a.isFocusable = true
        // Focusable in touch mode is needed for the root to hold focus and receive volume key
        // events while the user is touching the screen.
        binding.a.isFocusableInTouchMode = true
        binding.a.setOnKeyListener(VolumeKeyListener(2, this))

        // Both handlers run on the main thread, so the work they post can touch views.
        blinkHandler = Handler(Looper.getMainLooper())
        mainHandler = Handler(Looper.getMainLooper())

        // Ensure the window receives key events
        binding.a.requestFocus()

        compassOverlay = binding.k

// Create sensor listener
        compassTiltListener = CompassTiltListener(requireContext())

// Create heading line overlay
        headingLineOverlay = HeadingLineOverlay(requireContext())

        binding.w.overlays.add(headingLineOverlay)

// Setup heading callback
        compassTiltListener?.headingCallback = MapCallback(this, 0)
        compassTiltListener?.smoothedHeadingCallback = MapCallback(
            this, 1
        )
// Setup flat changed callback to show/hide compass based on device position
        compassTiltListener?.flatCallback = MapCallback(
            this, 2
        )

// Setup compass with initial hidden state (will show when device is flat)
        if (compassTiltListener?.let { it.isCompassAvailable } != true) {
            compassOverlay?.visibility = View.GONE
            headingLineOverlay?.isVisible = false
            AppLogger.defaultLogger()
                .warn("Compass sensors not available - hiding compass and heading line")
        } else {
            compassOverlay?.visibility = View.GONE  // Hidden until flat
            headingLineOverlay?.isVisible = false   // Hidden until flat
            AppLogger.defaultLogger()
                .info("Compass initialized - waiting for device to be flat (≤30°)")
        }

        updateZoomButtons()
        // These coroutines are tied to the fragment lifecycle, not the view lifecycle, and are
        // cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            initializeMainUser(requireContext())
        }

        lifecycleScope.launch {
            loadPois(requireContext())
        }
        // ===== Restore saved map state if available =====
        val savedCenter = MapFragment.savedCenterPoint
        val savedZoom = MapFragment.savedZoom
        val savedFollow = MapFragment.savedFollowMode
        val savedTrail = MapFragment.savedTrailPoints
        val savedHis = MapFragment.savedHistory
        val savedModeLocal = MapFragment.savedMapMode

        // A non-null saved center is the only test for whether any companion state is used. The
        // other saved fields are read only in this branch.
        if (savedCenter != null) {
            // Restore state from saved companion object
            isGpsActive = savedFollow
            // This saved zoom overrides the preference zoom already applied during map setup.
            currentZoomLevel = savedZoom
            cachedHistories = savedTrail
            cachedHistory = savedHis
            currentMapMode = savedModeLocal
            trackingDevId = MapFragment.savedTrackedMemberId

            // Load history if not cached
            if (savedHis == null) {
                // History is reloaded only when no single history was saved. A saved trail list
                // alone does not prevent the reload.
                lifecycleScope.launch {
                    loadLocHistory(requireActivity().applicationContext)
                }
            }

            // Apply restored state to map
            binding.w.controller.setZoom(savedZoom)
            binding.w.controller.setCenter(savedCenter)

            applyMapState()

            // Add location marker if active
            if (isGpsActive) {
                val currentGp = currentPozCore()
                if (currentGp != null) {
                    clearMarkersAndAddNew(
                        currentGp.getLatitude(),
                        currentGp.getLongitude()
                    )
                    cachedHistories?.let { refreshTeamMarkers(it) }
                }
            }


            AppLogger.defaultLogger()
                .info("Restored view state: center=$savedCenter, zoom=$savedZoom")
        } else {
            // No saved view state
            applyMapState()
            // Startup history is loaded only when location permission is held.
            if (_envData.hasLocationPermission()) {
                lifecycleScope.launch {
                    loadStartupHistory(requireActivity().applicationContext)
                }
            }
        }

        AppLogger.defaultLogger().debug("MapFragment.onCreateView() completed")
        return binding.a
    }

}
