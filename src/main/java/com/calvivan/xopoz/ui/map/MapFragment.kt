/*
 * Runs the map screen. It builds an osmdroid tile source from the stored server and style (or from
 * an MBTiles file), lays out overlays, buttons and the compass, and keeps the own marker, team
 * markers, clusters, POIs, trails and status labels in step with stored positions and service
 * state. Lifecycle methods drive the work: onCreateView wires storage, tile source, overlays and
 * listeners; onStart registers the broadcast receiver and asks for location permission; onResume
 * registers sensors and starts the team timer and collectors. onPause, onStop and onDestroyView
 * undo those steps, and onStop saves view state in the companion for the next onCreateView. Many
 * helpers check isViewReady first because callbacks and coroutines can arrive after the view is
 * gone.
 */
package com.calvivan.xopoz.ui.map

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import app.map.team.CreateCollectionListener
import app.map.team.DialogClickListener
import app.map.team.ResultDispatcher
import app.map.team.refreshTeamOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams as CoordinatorParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavDestination
import androidx.navigation.fragment.findNavController
import androidx.transition.Fade as FadeEffect
import androidx.transition.TransitionManager
import api.ApiFailure
import api.ApiResult
import api.ApiService
import app.common.FontLoader
import app.common.ToastHelper
import app.constraints.EventBroadcastReceiver
import app.core.MemoryLogger
import app.export.VisibilityManager
import app.location.BearingCalculator
import app.location.LocalStore
import app.location.SecureKeyStore
import app.location.DeviceStore
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.model.MapServerAuth
import kotlinx.coroutines.coroutineScope
import app.map.team.AppUtils
import app.map.team.BubbleInfoWindow
import app.map.team.BubbleInfoWindow2
import app.map.team.CenterOnGpsCoroutine
import app.map.team.ClusterInput
import app.map.team.ClusterResult
import app.map.team.CompassTiltListener
import app.map.team.CrosshairOverlay
import app.map.team.DeviceMarkerClickListener
import app.map.team.DistanceOverlay
import app.map.team.GradientOverlay
import app.map.team.HeadingLineOverlay
import app.map.team.HitRadiusMarker
import app.map.team.LabelOverlay
import app.map.team.LocationCollector
import app.map.team.MainUserInitializer
import app.map.team.MapButtonListener
import app.map.team.MapCallback
import app.map.team.MapFragmentAction
import app.map.team.MapFragmentCompanion
import app.map.team.MapTouchListener
import app.map.team.MapZoomListener
import app.map.team.MbTilesMetadata
import app.map.team.OverlayFilter
import app.map.team.PeriodicMapUpdater
import app.map.team.PoiDialogConfirmListener
import app.map.team.PoiLabelOverlay
import app.map.team.PoiMarkerDragListener
import app.map.team.ScaleOverlay
import app.map.team.ScreenPoint
import app.map.team.SnackbarDismissListener
import app.map.team.TeamCluster
import app.map.team.TeamTrailLoader
import app.map.team.ThrottledTileSource
import app.map.team.TileRequestWindow
import app.map.team.TrackingMode
import app.map.team.TrailRenderer
import app.map.team.VolumeKeyListener
import app.map.team.ZoomToTrackRunnable
import app.map.team.drawHistory
import app.map.team.centerMapOnMember
import app.map.team.hideButtonTimeoutCoroutine
import app.map.team.loadLocHistoryCoroutine
import app.map.team.loadPois
import app.map.team.loadTeamTrails
import app.map.team.loadTrackPoints
import app.map.team.loadVisibleTracks
import app.map.team.poiLoadCoroutine
import app.map.team.refreshTeamMembers
import app.map.team.runElapsedTimer
import app.map.team.runSpeedUpdates
import app.remote.ApiClientProvider
import app.storage.AppSettings
import app.storage.DeviceSettingsStorage
import app.storage.PoiRepository
import app.storage.StorageHub
import app.storage.StorageHubProvider
import app.storage.SyncRepository
import app.storage.TeamCache
import app.ui.binding.MapBinding
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.GpsStatus
import com.calvivan.xopoz.model.LocHistory
import com.calvivan.xopoz.model.MapAuthLocation
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.SpeedUnit
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.model.User
import com.calvivan.xopoz.service.LocationService
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import databinding.MapFragmentBinding
import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.AppLogger
import logging.Logger
import maps.LocationState
import util.ServiceStatus
import maptools.ControlsOverlay
import markers.MarkerStyle
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.BitmapPool
import org.osmdroid.tileprovider.MapTileProviderArray
import org.osmdroid.tileprovider.modules.MBTilesFileArchive
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay
import app.map.team.PeriodicMapUpdater as PeriodicUpdater

/*
 * Map screen. Keeps the map's GPS, connection, trail, zoom and marker displays
 * in step with the current state, and starts the coroutines that collect
 * locations and history.
 */
class MapFragment : Fragment() {

    /**
     * Hex form of this instance's identity hash. badgeKey returns the same text, and lifecycle log
     * lines carry it so entries from two instances of the fragment can be told apart.
     */
    val identityTag: String = Integer.toHexString(System.identityHashCode(this))
    val badgeKey: String
        get() = identityTag

    // GPS & map state / motion
    var currentSpeed = 0.0
    /**
     * Last screen state applied by applyMapState. It starts as UNDEF, which applyMapState never
     * computes, so the first evaluation after creation always differs from it and sets up the
     * visibilities.
     */
    var gpsStatus: LocationState = LocationState.UNDEF
    /**
     * Chooses what the camera does. TrackingUser follows the own position or the device of
     * trackedMemberId, FreeNav leaves the view where the user put it, and Measurement is replaced
     * by lastNonMeasurementMode when onStop saves the view state.
     */
    @JvmField
    var trackingMode: TrackingMode = TrackingMode.TrackingUser
    /**
     * Backing field of previousMode. onStop saves it in place of Measurement, so a restored screen
     * comes back in the mode that was active before measuring.
     */
    var lastNonMeasurementMode: TrackingMode = TrackingMode.TrackingUser
    /** The mode that leaving measurement mode goes back to (MapButtonListener). */
    var previousMode: TrackingMode
        get() = lastNonMeasurementMode
        set(value) { lastNonMeasurementMode = value }
    private var pendingTrackingMode: TrackingMode = TrackingMode.TrackingUser
    /**
     * Delay refreshPollInterval waits before pollRunnable runs again. Because it removes and
     * reposts, a call at 10 s schedules the run at 16 s whatever was pending before.
     */
    private val pollIntervalMs = 6000L
    /**
     * memberId of the device followed in TrackingUser mode. Empty means the own device;
     * clearTrackState empties it once the mode is FreeNav, and onStop saves it for the next
     * instance.
     */
    @JvmField
    var trackedMemberId: String = ""
    // Trail visibility, saved as "show_trail"
    @JvmField
    var isRunning = false
    /**
     * Main-looper handler shared by the poll runnable and the 20-second team timer that onResume
     * posts and onPause removes.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val pollRunnable = MapFragmentAction(this, 5)
    /**
     * Registered with LocalBroadcastManager in onStart for six map actions and unregistered in
     * onStop, so broadcasts reach this fragment only between those two calls.
     */
    private val iconFactory = EventBroadcastReceiver(4, this)
    private val iconFactoryHandle = Any()
    private val iconCache = HashMap<String, Any>()
    private var clientTeams: ArrayList<Any>? = null
    /**
     * 60 000 ms, so with the limit of 3 below a single URL gets three tile requests per minute.
     */
    @JvmField
    val refreshIntervalMs = 60000L
    private val minZoom = 10
    /**
     * Replaced by applyTileSourceMaxZoom with the maximum of the active tile source, which is also
     * passed to the map view as its maximum zoom level.
     */
    @JvmField
    var maxZoom = 19.0
    /**
     * Zoom stored by saveViewState, and by applyTileSourceMaxZoom when it pulls the view back.
     * zoomIn and zoomOut read it as the zoom before their step to detect POI threshold crossings.
     */
    @JvmField
    var currentZoom = 15.0
    var currentZoomLevel: Double
        get() = currentZoom
        set(value) { currentZoom = value }
    /** Tile requests per URL (ThrottledTileSource): at most maxTileRequestsPerWindow within refreshIntervalMs. */
    @JvmField
    val tileThrottleLock = Any()
    @JvmField
    val tileRequestCounts = HashMap<Int, TileRequestWindow>()
    @JvmField
    val maxTileRequestsPerWindow = 3

    /**
     * Points to the binding's compass view from onCreateView until onDestroyView; updateCompass
     * toggles its visibility through compassView.
     */
    @JvmField
    var compassOverlay: CompassOverlay? = null
    val compassView: CompassOverlay?
        get() = compassOverlay
    private var keyctr: String? = null
    /**
     * Own location history. clearMarkersAndAddNew derives motion and bearing from its track
     * positions, updateMarkers derives speed, bringUserMarkerToFront draws it as the trail, and
     * onStop saves it as lastHistory.
     */
    @JvmField
    var cachedHistory: LocHistory? = null
    /**
     * Elapsed-time coroutine of the run panel. restartJobs cancels and replaces it; cancelJobs,
     * called on run stop and in onDestroyView, cancels and clears it.
     */
    private var loadJob: Job? = null
    /**
     * Holds the speed-update coroutine that restartJobs launches next to loadJob; it is cancelled
     * and cleared together with loadJob.
     */
    private var fallbackTileSource: Job? = null
    private var refreshJob: Job? = null
    /** The run trail ("RUN_TRAIL") and how many of the run's points it holds. */
    @JvmField
    var trackPolyline: Polyline? = null
    @JvmField
    var trackPointCount: Int = 0
    private var trailPolyline: Polyline?
        get() = trackPolyline
        set(value) { trackPolyline = value }
    private var trailIndex: Int
        get() = trackPointCount
        set(value) { trackPointCount = value }
    private var secId: String? = null
    @JvmField
    var orbitronTypeface: Typeface? = null
    val _orbitronTypeface: Typeface
        get() = orbitronTypeface ?: Typeface.DEFAULT_BOLD
    /**
     * Created in onCreateView only when grid_overlay_enabled is set. updateGridLabel reads its
     * label and does nothing while this is null.
     */
    @JvmField
    var gridOverlay: ScaleOverlay? = null
    /**
     * Loaded from the grid_overlay_enabled preference. While it is true, saveViewState schedules
     * an extra redraw after each zoom step.
     */
    @JvmField
    var gridOverlayEnabled = false
    @JvmField
    var trackOverlay: DistanceOverlay? = null
    var markerOverlay: CrosshairOverlay? = null
    /**
     * Full-map tint inserted at overlay index 0, with its alpha taken from map_reality.
     * clearMarkersAndAddNew and clearPoiOverlays both keep it.
     */
    @JvmField
    var dragMarker: GradientOverlay? = null
    @JvmField
    var blinkHandler: Handler? = null
    /**
     * Pending blink runnable posted on blinkHandler. stopBlink removes it and clears blinkActive;
     * onDestroyView calls stopBlink so nothing runs against a dead view.
     */
    @JvmField
    var blinkRunnable: PeriodicUpdater? = null
    @JvmField
    var blinkActive = false
    /**
     * Single backing field behind compassTiltListener and compassListener. onResume registers its
     * rotation and accelerometer listeners, onPause and onDestroyView unregister them, and
     * isSensorsRegistered prevents a second registration.
     */
    @JvmField
    var compassSensor: CompassTiltListener? = null
    var compassTiltListener: CompassTiltListener?
        get() = compassSensor
        set(value) { compassSensor = value }
    var compassListener: CompassTiltListener?
        get() = compassSensor
        set(value) { compassSensor = value }
    /**
     * Heading overlay tied to the own position. clearMarkersAndAddNew moves it there, and
     * updateCompass and applyMapState show or hide it together with the compass.
     */
    @JvmField
    var headingLine: HeadingLineOverlay? = null
    var headingLineOverlay: HeadingLineOverlay?
        get() = headingLine
        set(value) { headingLine = value }
    /**
     * Read from R.bool.isLandscape in onCreateView. In landscape, updateCompass hides the compass
     * and updateZoomButtons hides the zoom buttons.
     */
    var isLandscape = false
    var mainHandler: Handler? = null
    @JvmField
    val delayHandler = Handler(Looper.getMainLooper())
    @JvmField
    val clusterState: MapFragmentAction = MapFragmentAction(this, 5)
    // Team timer runnable
    var locationOverlay: Runnable? = null
    /**
     * Set in onCreateView. _binding refers to the same object but is cleared in onDestroyView, so
     * isViewReady tests _binding rather than this field.
     */
    lateinit var binding: MapBinding
    var _binding: MapBinding? = null
    /**
     * Set once updateMarkers finds a stored own position. It is saved as lastGpsReady, and on
     * restore it decides whether the own marker and team markers are drawn straight away.
     */
    @JvmField
    var isGpsReady = false
    private var initialized = false
    private var user: User? = null
    private var pendingAction: MapFragmentAction? = null
    /**
     * True while the control buttons are hidden. wakeHideButton clears it, shows the buttons and
     * starts flagHideTimer; onPause cancels that timer.
     */
    var flagHide: Boolean = false
    var flagHideTimer: Job? = null
    /** How long the buttons stay after the last touch (hideButtonTimeoutCoroutine). */
    val flagHideDelayMs = 6000L
    /**
     * Delayed hide posted on responseContent. restartJobs removes it before showing the run panel,
     * so an older hide does not close the fresh panel.
     */
    @JvmField
    var pendingHideRunnable: MapFragmentAction? = null
    var uiHandler: Handler? = null
    /**
     * Signed-in user loaded by MainUserInitializer. While it is null, restartJobs returns early,
     * the team timer skips its work and updateMarkers draws no own marker.
     */
    @JvmField
    var currentUser: User? = null
    /**
     * Own device's name, ticker and colour. The own marker, the accuracy circle, the run trail
     * colour and the mode label all read it.
     */
    @JvmField
    var deviceDetails: DeviceDetails? = null
    /**
     * Active device id from _envData. dedupSharedDevicesByMostRecent keeps entries with this id
     * untouched, and refreshTeamMarkers skips them, so the own device only gets the marker drawn
     * by clearMarkersAndAddNew.
     */
    var deviceSecId: String? = null
    /**
     * Name of the HTTP header that buildTileSource last put into the global osmdroid
     * configuration, kept so the next build can remove it before adding another.
     */
    var authHeaderKey: String? = null
    /**
     * Team devices last received. refreshTeamMarkers draws them, findMainUserMemberId and
     * updateMapModeIndicator search them, and onStop saves them as lastDeviceList.
     */
    @JvmField
    var sharedDeviceList: ArrayList<TeamDeviceCore>? = null
    /**
     * Filled from lastDeviceList on restore. When the own position is known at that point, its
     * devices are drawn as team markers at once.
     */
    var cachedHistories: ArrayList<TeamDeviceCore>? = null
    /**
     * POI groups drawn by updatePoiDisplay; only groups that the visibility store marks visible
     * are shown.
     */
    var poiGroups: List<PoiGroup> = emptyList()

    /**
     * Set in onCreateView from StorageHubProvider; onResume reassigns it from
     * StorageHub.getInstance().
     */
    lateinit var _storageHub: StorageHub
    lateinit var _settingsStorage: AppSettings
    lateinit var database: XopozDatabase
    val _database: XopozDatabase
        get() = database
    /**
     * The nullable stores below are filled in onCreateView. Their underscore getters use !!, so
     * reading one before onCreateView throws a NullPointerException.
     */
    var vizStorage: VisibilityManager? = null
    private val _vizStorage: VisibilityManager
        get() = vizStorage!!
    var cacheStore: PoiRepository? = null
    val _poiLocalRepo: PoiRepository
        get() = cacheStore!!
    var networkStore: TeamCache? = null
    val _teamInfoCache: TeamCache
        get() = networkStore!!
    var exportStore: DeviceSettingsStorage? = null
    lateinit var _historyLineDrawer: TrailRenderer
    var apiService: ApiService? = null
    val _apiXopoz: ApiService
        get() = apiService!!
    var dataStore: SyncRepository? = null
    val _teamLocationCache: SyncRepository
        get() = dataStore!!
    lateinit var _envData: SecureKeyStore
    var smoothMoveTimer: BearingCalculator? = null
    val _movementEngine: BearingCalculator
        get() = smoothMoveTimer!!

    /**
     * Shared by every instance of the fragment. The last* fields carry the previous instance's
     * view state from its onStop to the next onCreateView, and they last as long as the process.
     */
    companion object : MapFragmentCompanion {
        val logger = AppLogger.logger

        // Saved view state: written in onStop, read back in onCreateView.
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
        /**
         * lastCenter stays null until an onStop has run, which sends onCreateView into its
         * fresh-start branch instead of restoring.
         */
        val savedCenterPoint: GeoPoint? get() = lastCenter
        val savedZoom: Double get() = lastZoomLevel
        val savedFollowMode: Boolean get() = lastGpsReady
        val savedTrailPoints: ArrayList<TeamDeviceCore>? get() = lastDeviceList
        val savedHistory: LocHistory? get() = lastHistory
        val savedMapMode: TrackingMode get() = lastMapMode
        val savedTrackedMemberId: String get() = lastTrackedMemberId

        @JvmField
        var defaultZoom = 15.0

        @JvmField
        var lastLocHistory: LocHistory? = null

        /** Depth-first search for the first TextView in a view hierarchy. */
        fun findTextView(view: View): TextView? {
            if (view is TextView) {
                return view
            }
            if (view is ViewGroup) {
                // Children are visited in index order, each subtree completely before the next.
                // For a group holding [image, [text A], text B], this returns A.
                for (i in 0 until view.childCount) {
                    val found = findTextView(view.getChildAt(i))
                    if (found != null) {
                        return found
                    }
                }
            }
            return null
        }

        /** Reads the metadata table of an MBTiles file, falling back to defaults on error. */
        @JvmStatic
        fun readMbTilesMetadata(file: File): MbTilesMetadata {
            // The file is opened read-only, and use closes both the database and the cursor. A
            // failure to open or query lands in the outer catch and returns the defaults.
            return try {
                SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    val metadata = LinkedHashMap<String, String>()
                    db.rawQuery("SELECT name, value FROM metadata", null).use { cursor ->
                        while (cursor.moveToNext()) {
                            val key = cursor.getString(0)
                            val value = cursor.getString(1)
                            // A name repeated in the table keeps the last value read.
                            metadata[key] = value
                            AppLogger.logger.info("MBTiles metadata: $key = $value")
                        }
                    }
                    val name = metadata["name"] ?: "Unknown"
                    // Only jpg/jpeg, webp and pbf are recognised; any other format value, or none
                    // at all, becomes .png.
                    val format = when (metadata["format"]) {
                        "jpg", "jpeg" -> ".jpg"
                        "webp" -> ".webp"
                        "pbf" -> ".pbf"
                        else -> ".png"
                    }
                    // Missing or non-numeric zoom values fall back to 0 and 18.
                    val minZoom = metadata["minzoom"]?.toIntOrNull() ?: 0
                    val maxZoom = metadata["maxzoom"]?.toIntOrNull() ?: 18
                    val bounds = metadata["bounds"] ?: ""
                    var centerLat = 0.0
                    var centerLon = 0.0
                    if (bounds.isNotEmpty()) {
                        try {
                            // bounds are "west,south,east,north"
                            val parts = bounds.split(",")
                            // Example: bounds 10,40,20,50 give centre longitude 15 and latitude
                            // 45. Any part count other than four, or a part that does not parse,
                            // leaves the centre at 0,0.
                            if (parts.size == 4) {
                                val west = parts[0].toDouble()
                                val south = parts[1].toDouble()
                                val east = parts[2].toDouble()
                                val north = parts[3].toDouble()
                                centerLon = (west + east) / 2
                                centerLat = (south + north) / 2
                            }
                        } catch (e: Exception) {
                            AppLogger.logger.warn("Could not parse bounds: $bounds")
                        }
                    }
                    MbTilesMetadata(name, format, minZoom, maxZoom, centerLat, centerLon, bounds)
                }
            } catch (e: Exception) {
                AppLogger.logger.error("Error reading MBTiles metadata, using defaults", arrayOf<Any>(), e)
                MbTilesMetadata("Unknown", ".png", 0, 18, 0.0, 0.0, "")
            }
        }

        /**
         * Splits the absolute value into degrees, minutes and seconds. Latitude 50.5125 gives deg
         * 50, min 30.75, m 30 and sec 45.00, so the text reads Latitude=50°30'45.00 followed by a
         * double quote and N. Seconds use the default locale's decimal separator.
         */
        @JvmStatic
        fun formatCoordinate(value: Double, isLat: Boolean): String {
            // The hemisphere comes from the sign, with zero counted as N or E.
            val dir = if (isLat) if (value >= 0) "N" else "S" else if (value >= 0) "E" else "W"
            val abs = Math.abs(value)
            val deg = abs.toInt()
            val min = (abs - deg) * 60
            val m = min.toInt()
            val sec = (min - m) * 60
            val axis = if (isLat) "Latitude" else "Longitude"
            return "$axis=${deg}°${m}'${"%.2f".format(sec)}\"$dir"
        }
        /**
         * Both coordinates are formatted with Locale.US, so the separator is a dot in every
         * locale; six decimals each, e.g. 12.3456789 becomes 12.345679.
         */
        @JvmStatic
        fun googleMapsLink(lat: Double, lon: Double): String {
            return "https://maps.google.com/?q=" +
                    "${"%.6f".format(Locale.US, lat)}," +
                    "${"%.6f".format(Locale.US, lon)}"
        }
        /**
         * Degrees-minutes-seconds version of the position, one axis per line under a heading line.
         */
        @JvmStatic
        fun myLocationText(lat: Double, lon: Double): String {
            return "My location:\n" +
                    formatCoordinate(lat, true) + "\n" +
                    formatCoordinate(lon, false)
        }
        /**
         * Decimal version of the position with six Locale.US decimals, one axis per line.
         */
        @JvmStatic
        fun myLocationCoordinatesText(lat: Double, lon: Double): String {
            return "My location:\nLatitude=${"%.6f".format(Locale.US, lat)}\nLongitude=${"%.6f".format(Locale.US, lon)}"
        }
        @JvmStatic
        fun shareLinkUrl(lat: Double, lon: Double): String = xoposPozUrl(lat, lon)
        fun readMbtilesMetadata(file: File): MbTilesMetadata = readMbTilesMetadata(file)
        @JvmStatic
        fun resolveFilePath(f: MapFragment, uri: Uri): String? = f.getFilePathFromUri(uri)
        @JvmStatic
        fun loadMbtilesFile(f: MapFragment, file: File) = setupOfflineMbtilesMap(f, file)
        /**
         * Uses the same six-decimal Locale.US formatting as the other link builders; shareLinkUrl
         * returns this text.
         */
        @JvmStatic
        fun xoposPozUrl(lat: Double, lon: Double): String {
            return "https://links.example/xopoz/poz?lat=" +
                    "${"%.6f".format(Locale.US, lat)}&lon=" +
                    "${"%.6f".format(Locale.US, lon)}"
        }

        /** True when the file now shows as the map; false when it was refused or failed (the user saw why). */
        fun setupOfflineMbtilesMap(f: MapFragment, mbtilesUrl: File): Boolean {
            try {
                AppLogger.logger.debug("Setting up offline map with MBTiles: ${mbtilesUrl.absolutePath}")
                val metadata = readMbtilesMetadata(mbtilesUrl)
                val center = metadata.centerLat
                val center1 = metadata.centerLon
                val minZoom = metadata.minZoom
                val maxZoom = metadata.maxZoom

                // The source built below clamps the zoom range to 4..19, e.g. metadata 2..22
                // becomes 4..19. applyTileSourceMaxZoom then pulls the view back if it sits above
                // the new maximum.
                AppLogger.logger.debug("MBTiles metadata: $metadata")

                // Check if the file uses vector tiles (PBF format)
                val tileFormat = metadata.format
                // PBF is refused before the map is touched, so the current tile source stays in
                // place.
                if (tileFormat == ".pbf") {
                    // Vector tiles not supported - show error
                    f.showErrorSnackbar("Vector tiles (PBF format) are not supported. Please use raster MBTiles files with PNG or JPG tiles.")
                    return false
                }

                // Create MBTiles file archive
                val mbtiles = MBTilesFileArchive.getDatabaseFileArchive(mbtilesUrl)

                // Create tile source for MBTiles
                val mbTilesSource = XYTileSource(
                    "OfflineMBTiles",
                    max(minZoom, 4), // Ensure minimum zoom is at least 4
                    min(maxZoom, 19), // Ensure maximum zoom doesn't exceed 19
                    256,
                    tileFormat,
                    arrayOf("")
                )

                // Set the tile source for the map
                f.binding!!.w.setTileSource(mbTilesSource)

                // Apply the tile source's max zoom
                f.applyTileSourceMaxZoom(mbTilesSource)

                // Setup tile provider for MBTiles
                val simpleReceiver = org.osmdroid.tileprovider.util.SimpleRegisterReceiver(f.requireContext())

                // Create file archive provider
                val fileArchiveProvider = MapTileFileArchiveProvider(simpleReceiver, mbTilesSource, arrayOf(mbtiles))

                // Create tile provider array with file archive provider
                val mbtilesTileProvider = MapTileProviderArray(
                    mbTilesSource,
                    null,  // No register receiver
                    arrayOf(fileArchiveProvider)  // MBTiles file archive provider
                )

                // Set custom tile provider
                f.binding!!.w.setTileProvider(mbtilesTileProvider)

                // Ensure tiles are loaded from MBTiles only
                f.binding!!.w.setUseDataConnection(false)

                // Clear the tile cache and refresh the map
                f.binding!!.w.tileProvider.clearTileCache()
                // The tile source is set first, then an archive-backed provider replaces the
                // default one. Data connection is switched off so only the file is read, and
                // clearing the cache drops tiles of the previous source before the redraw.
                f.binding!!.w.invalidate()

                // Set center to the map bounds from MBTiles metadata
                if (center != 0.0 || center1 != 0.0) {
                    // A centre of exactly 0,0 is treated as missing bounds, and the view is left
                    // where it was. Otherwise zoom becomes the metadata minZoom plus 2, e.g.
                    // minzoom 10 gives 12.
                    val mbTilesCenter = GeoPoint(center, center1)
                    f.binding!!.w.controller.setCenter(mbTilesCenter)

                    // Set appropriate zoom level for MBTiles
                    f.binding!!.w.controller.setZoom(minZoom.toDouble() + 2)

                    AppLogger.logger.debug("Map centered to MBTiles bounds: $center, $center1")
                }

                AppLogger.logger.debug("Offline MBTiles map setup completed")
                return true

            } catch (e: Exception) {
                // A failure after the map was partly switched restores the default online source
                // with data connection back on. A failure of that restore is only logged, and
                // false is returned in both cases.
                AppLogger.logger.error("Error setting up offline MBTiles map", e)
                f.showErrorSnackbar("Error setting up offline map: ${e.message}")

                // Fallback to online map
                try {
                    AppLogger.logger.debug("Restoring online map (fallback or default)")
                    // Restore online tile source
                    f.binding!!.w.setTileSource(TileSourceFactory.MAPNIK)
                    f.binding!!.w.setUseDataConnection(true)

                    // Clear tile cache and refresh after restoring online map
                    f.binding!!.w.tileProvider.clearTileCache()
                    f.binding!!.w.invalidate()

                    AppLogger.logger.debug("Online map restored")
                } catch (fallbackException: Exception) {
                    AppLogger.logger.error("Error restoring online map", fallbackException)
                }
            }
            return false
        }

        fun updateSpeedIndicator(
            f: MapFragment,
            hasSpeedData: Boolean,
            speed: Double,
        ) {
            // Only a positive speed with data counts. The field is set before updateCompass so
            // that its 30 km/h rule sees the new value.
            f.currentSpeed = if (hasSpeedData && speed > 0) speed else 0.0

            f.updateCompass(f.compassSensor?.isFlat() ?: false)

            if (hasSpeedData && speed > 0) {
                f.binding!!.D.visibility = View.VISIBLE
                // toInt truncates, so 1234.7 becomes 1234. %,d groups it as 1,234 in locales that
                // group with commas, and replacing the comma gives 1 234 km/h.
                val speedInt = speed.toInt()
                val formattedSpeed = String.format("%,d", speedInt).replace(',', ' ')
                f.binding!!.D.text = "$formattedSpeed km/h"

                // Color coding based on speed
                val color = when {
                    // Below 100 the green pair is used, at 100 and above the red pair; speedColor
                    // picks light or dark by the night-mode flag.
                    speedInt < 100 -> f.speedColor("#28a745", "#4ade80") // Green
                    else -> f.speedColor("#dc3545", "#f87171") // Red
                }
                f.binding!!.D.setTextColor(color)
                AppLogger.logger.info(
                    "Speed indicator updated: ${String.format(
                        "%.1f",
                        speed
                    )} km/h"
                )
            } else {
                // With no data, or speed 0, the text is hidden rather than showing 0 km/h.
                f.binding!!.D.visibility = View.GONE
                AppLogger.logger.info("Speed indicator hidden - not moving")
            }
        }
    }

    suspend fun fetchMainDeviceTeams(): ApiResult<List<TeamInfo>> {
        // A failure is logged and returned unchanged, so the caller still gets the ApiFailure to
        // handle.
        val result = _apiXopoz.fetchTeams()
        if (result is ApiFailure) {
            AppLogger.logger.warn("Failed to fetch teams for mainDevice : " + result.message)
        }
        return result
    }

    /** Appends the points not drawn yet to the run trail, creating the trail on first use. */
    fun drawRunTrail(points: List<PozCore>) {
        // After onDestroyView this returns without drawing anything.
        if (!isViewReady()) return
        var changed = false
        var polyline = trailPolyline
        // A missing polyline, after onRunStarted or onDestroyView, is rebuilt with trailIndex
        // reset to 0, so the whole list is drawn again.
        if (polyline == null) {
            polyline = Polyline(binding.mapView)
            // red when no device colour is known
            polyline.outlinePaint.color = deviceDetails?.color ?: -65536
            polyline.outlinePaint.strokeWidth = resources.displayMetrics.density * 10.0f
            polyline.outlinePaint.strokeCap = Paint.Cap.ROUND
            polyline.outlinePaint.isAntiAlias = true
            polyline.infoWindow = null
            polyline.id = "RUN_TRAIL"
            trailPolyline = polyline
            trailIndex = 0
        }
        // The polyline object outlives overlay clean-ups, so it is added only when the overlay
        // list does not hold it.
        if (!binding.mapView.overlays.contains(polyline)) {
            binding.mapView.overlays.add(polyline)
            changed = true
        }
        // Only points past trailIndex are appended. With trailIndex 3 and five points, indices 3
        // and 4 are added and trailIndex becomes 5; a list no longer than trailIndex adds nothing.
        if (points.size > trailIndex) {
            for (i in trailIndex until points.size) {
                polyline.addPoint(GeoPoint(points[i].latitude, points[i].longitude))
            }
            trailIndex = points.size
            changed = true
        }
        // The map redraws only when an overlay was added or points were appended.
        if (changed) {
            binding.mapView.invalidate()
        }
    }

    fun formatDistance(meters: Double): String {
        // Below 1000 m the metres are truncated, so 999.9 gives 999 m. From 1000 m on, two
        // decimals in km are shown, so 1234 gives 1.23 km.
        if (meters < 1000.0) {
            return "${meters.toInt()} m"
        }
        return "%.2f km".format(Locale.US, meters / 1000.0)
    }

    fun getFilePathFromUri(uri: Uri): String? {
        try {
            // content URIs read the _data column of the first row, and a provider without that
            // column makes getColumnIndexOrThrow throw, which the catch turns into null. file URIs
            // return their path; any other scheme returns null.
            when (uri.scheme) {
                "content" -> {
                    val cursor = requireContext().contentResolver
                        .query(uri, arrayOf("_data"), null, null, null) ?: return null
                    return cursor.use {
                        if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow("_data")) else null
                    }
                }
                "file" -> return uri.path
            }
            AppLogger.logger.warn("Unsupported URI scheme: " + uri.scheme)
            return null
        } catch (e: Exception) {
            AppLogger.logger.error("Error getting file path from URI: $uri", arrayOf<Any>(), e)
            return null
        }
    }

    /** Keeps only devices whose team and device are both marked visible. */
    fun filterVisibleTeamDevices(devices: List<TeamDeviceCore>): List<TeamDeviceCore> {
        val visible = devices.filter { core ->
            val teamVisible = _vizStorage.isTeamVisible(core.teamSecId)
            val deviceVisible = _vizStorage.isDeviceVisible(core.teamSecId, core.deviceSecId)
            val show = teamVisible && deviceVisible
            if (!show) {
                AppLogger.logger.info("Filtering out ${core.ownerTicker}-${core.ticker}: team visible=$teamVisible, device visible=$deviceVisible")
            }
            show
        }
        AppLogger.logger.info("Filtered team devices: ${devices.size} \u2192 ${visible.size} visible")
        return visible
    }

    /**
     * Left empty; setHasOptionsMenu(true) in onCreateView still routes item clicks to
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    /**
     * Evaluates the current state and applies the matching UI.
     */
    fun applyMapState() {
        // Permission is tested before the position, so a stored position still gives
        // PERMISSION_DENIED while permission is missing.
        val hasPermission = envData.hasLocationPermission()
        val hasLocation = pozCore() != null

        // Determine new state
        val newState = when {
            !hasPermission -> LocationState.PERMISSION_DENIED
            hasLocation -> LocationState.MAP_READY
            else -> LocationState.LOADING
        }
        val oldState = gpsStatus
        AppLogger.logger.info("MapFragmentState: $newState")

        // Nothing on screen changes when the state matches the previous one, so callers can invoke
        // this after every event.
        if (newState != oldState) {
            AppLogger.logger.debug("MapFragmentState: $oldState → $newState (hasPermission=$hasPermission, hasLocation=$hasLocation)")
            gpsStatus = newState

            // Log and update UI based on new state
            when (newState) {
                // The three branches differ only in which binding views they show. MAP_READY and
                // PERMISSION_DENIED also refresh the GPS label, and LOADING and PERMISSION_DENIED
                // hide the heading line.
                LocationState.LOADING -> {
                    AppLogger.logger.debug("---- showLoadingState()")
                    binding!!.n.visibility = View.VISIBLE
                    binding!!.w.visibility = View.GONE
                    binding!!.u.visibility = View.GONE
                    binding!!.c.visibility = View.GONE
                    binding!!.g.visibility = View.GONE
                    binding!!.o.visibility = View.GONE
                    binding!!.m.visibility = View.GONE
                    headingLine?.setVisible(false)
                }
                LocationState.MAP_READY -> {
                    AppLogger.logger.debug("---- showMapState()")
                    binding!!.n.visibility = View.GONE
                    binding!!.w.visibility = View.VISIBLE
                    binding!!.u.visibility = View.VISIBLE
                    binding!!.c.visibility = View.VISIBLE
                    binding!!.g.visibility = View.VISIBLE
                    binding!!.m.visibility = View.VISIBLE
                    binding!!.o.visibility = View.GONE
                    updateGpsStatusUi()
                }
                LocationState.PERMISSION_DENIED -> {
                    AppLogger.logger.debug("---- showPermissionDeniedState()")
                    binding!!.n.visibility = View.GONE
                    binding!!.w.visibility = View.VISIBLE
                    binding!!.u.visibility = View.VISIBLE
                    binding!!.m.visibility = View.VISIBLE
                    binding!!.c.visibility = View.VISIBLE
                    binding!!.g.visibility = View.VISIBLE
                    binding!!.o.visibility = View.VISIBLE
                    updateGpsStatusUi()
                    headingLine?.setVisible(false)
                }
                LocationState.UNDEF -> {
                    // Shouldn’t happen
                    AppLogger.logger.warn("BUG: Evaluator returned UNDEF state")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        AppLogger.defaultLogger().debug("---- MapFragment.onCreateView($identityTag)")
        // A missing NavController only affects the log line, so its exception is swallowed.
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
        setHasOptionsMenu(true)
        // Inflate binding
        binding = MapBinding.inflate(inflater, container, false)
        // _binding tracks the same object until onDestroyView clears it; isViewReady checks
        // _binding.
        _binding = binding

        // Built before the stores and the API client because they, and the permission checks
        // further down, read it.
        _envData = SecureKeyStore(context = requireContext())
        isLandscape =
            resources.getBoolean(R.bool.isLandscape)

        // Trail visibility from a saved bundle overrides the field's default false;
        // onSaveInstanceState writes this key.
        if (savedInstanceState != null) {
            isRunning = savedInstanceState.getBoolean("show_trail", isRunning)
        }

        // ===== Storage hub and its stores =====
        _storageHub = StorageHubProvider.getHub()
        // The hub's stores are taken once per view; the underscore getters elsewhere in the class
        // depend on these assignments.
        _settingsStorage = _storageHub.tripStore
        database = _storageHub.database
        vizStorage = _storageHub.cacheStore
        cacheStore = _storageHub.mapStore
        networkStore = _storageHub.prefStore
        exportStore = _storageHub.tokenStore
        _historyLineDrawer = TrailRenderer()
        val locationStore = LocalStore()
        smoothMoveTimer = BearingCalculator(locationStore)

        val localProfile =
            File(_envData.context.filesDir, "user_profile.json")

        ApiClientProvider.create(_envData)

        CoroutineScope(Dispatchers.Default)
        dataStore = _storageHub.getMemberStore()

        apiService = ApiClientProvider.create(_envData)

        deviceSecId = _envData.getActiveDevSecId()

        orbitronTypeface =
            FontLoader.load(requireContext(), R.font.orbitron_bold)
                ?: Typeface.DEFAULT_BOLD

        // osmdroid's configuration is loaded before any tile source exists, so its settings apply
        // to the first tiles. The user agent is set after the load so the load does not overwrite
        // it.
        Configuration.getInstance().load(
            requireContext(),
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
        Configuration.getInstance()
            .setUserAgentValue("Xopoz/1.0")

        // Map setup is skipped when the tile source cannot be built
        run {
            // On failure, return@run leaves this block, so the map gets no tile source, overlays,
            // saved zoom or map listeners, while the buttons below are still wired.
            val tileSource = try {
                buildTileSource()
            } catch (e: Exception) {
                AppLogger.defaultLogger()
                    .error(
                        "Map configuration failure — map will remain blank until config is fixed",
                        arrayOf<Any>(),
                        e
                    )
                return@run
            }

            binding.w.setDestroyMode(false)
            binding.w.setTileSource(tileSource)


            binding.w.isTilesScaledToDpi = true
            // map_xscale is a percentage: 150 scales tiles by 1.5, and the default 100 leaves them
            // at 1.0.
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

            binding.w.overlayManager.tilesOverlay.loadingBackgroundColor = Color.parseColor("#0A0F1C")
            binding.w.overlayManager.tilesOverlay.loadingLineColor = Color.parseColor("#14203A")

            dragMarker = GradientOverlay()
            // Map the "reality" percentage to an inverted overlay alpha (0..255)
            var alpha = _settingsStorage.store.getInt("map_reality", 60)
            // map_reality is clamped to 0..100 and inverted: 60 gives 40, which maps to alpha 102
            // of 255, and 100 gives alpha 0.
            alpha = 100 - alpha.coerceIn(0, 100)
            val alphaMapped = ((alpha / 100f) * 255f).toInt().coerceIn(0, 255)
            dragMarker!!.alpha = alphaMapped
            // Index 0 draws first, so the tint lies under every overlay added later.
            binding.w.overlays.add(0, dragMarker)

            binding.w.setMultiTouchControls(true)
            binding.w.setBuiltInZoomControls(false)

            // --- Restore and apply saved zoom ---
            currentZoomLevel =
                try {
                    // Read as a float preference; a read error falls back to zoom 15.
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
            // Applied after the saved zoom, so a saved zoom above the source's maximum is pulled
            // back to it.
            applyTileSourceMaxZoom(tileSource)

            // Load grid overlay state from preferences and apply it
            gridOverlayEnabled =
                _settingsStorage.store.prefs.getBoolean("grid_overlay_enabled", false)
            AppLogger.defaultLogger().info("Restoring grid overlay state: $gridOverlayEnabled")

            // The grid is also inserted at index 0, which places it beneath the tint added
            // earlier.
            if (gridOverlayEnabled) {
                gridOverlay = ScaleOverlay(requireContext())
                binding.w.overlays.add(0, gridOverlay)
                binding.q.visibility = View.VISIBLE
                binding.q.text = "Grid"
                binding.q.setTextColor(Color.WHITE)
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

            // Posted so MapFragmentAction 0 runs after the view has been laid out.
            binding.w.post(MapFragmentAction(this@MapFragment, 0))
        }


        // Each button gets one MapButtonListener with its own index 0..9, and the index selects
        // the action inside that listener.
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
        // The root must be focusable to receive the volume keys handled by VolumeKeyListener 2.
        binding.a.isFocusableInTouchMode = true
        binding.a.setOnKeyListener(VolumeKeyListener(2, this))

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
        // MapCallback 0, 1 and 2 receive the raw heading, the smoothed heading and the flat/tilted
        // change.
        compassTiltListener?.smoothedHeadingCallback = MapCallback(
            this, 1
        )
// Setup flat changed callback to show/hide compass based on device position
        compassTiltListener?.flatCallback = MapCallback(
            this, 2
        )

// Setup compass with initial hidden state (will show when device is flat)
        if (compassTiltListener?.let { it.isCompassAvailable } != true) {
            // Both branches start hidden; when sensors exist, the flat callback shows the compass
            // later.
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
        // User and POIs load in separate coroutines of the fragment's lifecycle scope, so neither
        // waits for the other.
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

        // A saved centre means an earlier instance ran onStop, so its state is restored instead of
        // starting from the stored settings alone.
        if (savedCenter != null) {
            // Restore state from saved companion object
            isGpsReady = savedFollow
            currentZoomLevel = savedZoom
            cachedHistories = savedTrail
            cachedHistory = savedHis
            trackingMode = savedModeLocal
            trackedMemberId = MapFragment.savedTrackedMemberId

            // Load history if not cached
            if (savedHis == null) {
                // History is loaded only when the earlier instance had none cached.
                lifecycleScope.launch {
                    loadLocHistory(requireActivity().applicationContext)
                }
            }

            // Apply restored state to map
            binding.w.controller.setZoom(savedZoom)
            // Zoom is set before the centre; the restored centre is the view centre captured in
            // onStop.
            binding.w.controller.setCenter(savedCenter)

            // Runs after the restored fields are set, so the state check sees the restored data.
            applyMapState()

            // Add location marker if active
            if (isGpsReady) {
                // The own marker is redrawn only when the earlier instance had a fix and a
                // position is stored now.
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
            // Without a saved state, startup history is loaded only when location permission is
            // already granted.
            if (_envData.hasLocationPermission()) {
                lifecycleScope.launch {
                    loadStartupHistory(requireActivity().applicationContext)
                }
            }
        }

        AppLogger.defaultLogger().debug("MapFragment.onCreateView() completed")
        return binding.a
    }

    /** Returns the latest stored position, or null if none is stored. */
    val storageVar: PozCore?
        get() = getCurrentPozCore()

    /** Returns the currently loaded device details. */
    fun loadDeviceDetails(): DeviceDetails? {
        // Any exception from the store is logged and turned into null.
        return try {
            _deviceSettingsStorage.load()
        } catch (e: Exception) {
            Logger.logger.error("Failed to load device settings", arrayOf<Any>(), e)
            null
        }
    }

    override fun onDestroyView() {
        Logger.logger.debug("---- MapFragment.onDestroyView($badgeKey)")
        // Coroutine jobs, the run trail reference, the blink runnable, the team timer and the
        // sensor listeners are released before the map view itself. _binding is cleared last, so
        // isViewReady reports false afterwards.
        super.onDestroyView()

        // Cancel all coroutine jobs
        cancelJobs()

        pendingHideRunnable = null
        trackPolyline = null
        trackPointCount = 0
        stopBlink()
        uiHandler = null

        // Stop team timer
        locationOverlay?.let { handler?.removeCallbacks(it) }
        // Clearing the field also stops the timer from reposting itself, in addition to removing
        // the pending post.
        locationOverlay = null
        Logger.logger.info("MapFragment: Team timer stopped")

        // Unregister compass sensors
        compassListener?.let { listener ->
            if (listener.isSensorsRegistered) {
                // Unregisters only when registered, and resets the flag so a later onResume
                // registers again.
                listener.sensorManager.unregisterListener(listener)
                listener.isSensorsRegistered = false
                Logger.logger.info("Compass sensors unregistered")
            }
        }
        compassListener = null
        compassOverlay = null
        markerOverlay = null

        // Cleanup map resources
        try {
            // Map cleanup failures are logged, so the view is still released.
            _binding!!.mapView.onPause()
            _binding!!.mapView.onDetach()
            _binding!!.mapView.tileProvider?.clearTileCache()
            BitmapPool.getInstance().clearBitmapPool()
        } catch (e: Exception) {
            Logger.logger.exception(e, "Error during map cleanup")
        }

        _binding = null
    }

    fun findMainUserMemberId(): String? {
        // Finds the entry whose deviceSecId equals the main device id and returns its memberId.
        // Returns null when the id, the list or a match is missing, or when the lookup throws.
        return try {
            val mainUserDeviceId = _envData.mainDeviceSecId() ?: return null
            val sharedDevices = sharedDeviceList ?: return null
            val mainUser = sharedDevices.find { it.deviceSecId == mainUserDeviceId }
            mainUser?.memberId
        } catch (e: Exception) {
            Logger.logger.error("Error finding main user member ID", arrayOf<Any>(), e)
            null
        }
    }

    fun parseThemeColor(lightColor: String, darkColor: String): Int {
        // Night mode is read from the UI mode mask, and a failing check counts as light theme. If
        // parsing the chosen colour throws, the light colour is parsed instead.
        return try {
            val envData = _envData
            val isDarkTheme = try {
                (envData.context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
            } catch (e: Exception) {
                Logger.logger.error("Error checking dark theme", arrayOf<Any>(), e)
                false
            }

            if (isDarkTheme) Color.parseColor(darkColor)
            else Color.parseColor(lightColor)
        } catch (e: Exception) {
            Color.parseColor(lightColor)
        }
    }

    fun handleLocationUpdate() {
        Logger.logger.debug("---- handleLocationUpdate() - showTrail= $isRunning")

        // Markers are redrawn in a coroutine because updateMarkers suspends while it loads
        // history.
        lifecycleScope.launch {
            updateMarkers()
        }
    }

    @get:JvmName("hasBinding")
    val hasBinding: Boolean
        get() = _binding != null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only action_share is handed to the activity; every other item returns false without
        // calling super.
        if (item.itemId == R.id.action_share) {
            val activity = activity
            if (activity != null) {
                return activity.onOptionsItemSelected(item)
            }
        }
        return false
    }

    fun wakeHideButton(source: String) {
        // A touch while hidden sets flagHide to false, shows the buttons and starts a new timer. A
        // touch while shown re-applies visibility and restarts the timer. The timer runs in the
        // view's lifecycle scope, so it ends with the view.
        val wasActive = flagHide
        flagHide = false
        if (wasActive) {
            Logger.logger.debug("[FLAG-HIDE-BTN] wake  flagHide=false  source=$source")
        } else {
            Logger.logger.debug("[FLAG-HIDE-BTN] stay  flagHide=false  source=$source")
        }
        updateButtonVisibility()
        flagHideTimer?.cancel()
        flagHideTimer = viewLifecycleOwner.lifecycleScope.launch { flagHideBtnTimer() }
    }

    override fun onPause() {
        Logger.logger.debug("---- MapFragment.onPause($badgeKey)")
        MemoryLogger.logMemory("MapFragment.onPause", "overlays=${_binding!!.mapView.overlays.size}")
        super.onPause()

        // The map view pauses first; sensors and the team timer stop below, and onResume restarts
        // them.
        _binding!!.mapView.onPause()

        // Sensors are released while paused, and onResume registers them again.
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

        // The hide timer is cancelled so it cannot hide buttons while paused; wakeHideButton in
        // onResume starts a new one.
        flagHideTimer?.cancel()
        flagHideTimer = null
        Logger.logger.debug("[FLAG-HIDE-BTN] paused   timer cancelled")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Request code 1 is the one onStart uses for ACCESS_FINE_LOCATION.
        if (requestCode == 1) {
            // On grant, the service starts and is asked for a location. On denial or an empty
            // result, the state is re-evaluated, which shows PERMISSION_DENIED.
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

        // The upper bound of 19 matches the zoom clamp in buildTileSource.
        if (currentZoom < 19.0) {
            _binding!!.mapView.controller.zoomIn()
            // saveViewState writes the new zoom into currentZoomLevel, which is why oldZoom is
            // captured before the step.
            saveViewState()

            // Update trail circle visibility
            updateTrailCircleVisibility()

            // Get the new zoom level AFTER zoom action
            val newZoom = _binding!!.mapView.zoomLevelDouble

            // POI grouping changes at zoom 13 and zoom 7
            if (oldZoom < 13.0 && newZoom >= 13.0 || oldZoom >= 13.0 && newZoom < 13.0 ||
                oldZoom < 7.0 && newZoom >= 7.0 || oldZoom >= 7.0 && newZoom < 7.0
            ) {
                // POIs are rebuilt only when a threshold is crossed. Going from 12.5 to 13.5
                // crosses 13 and switches group markers to single POI markers; going from 13.5 to
                // 14.5 does not.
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

        // The hub is looked up again on every resume.
        _storageHub = StorageHub.getInstance()

        // Log timezone information
        val timeZone = TimeZone.getDefault()
        // rawOffset in ms is divided to whole hours: 7 200 000 gives +2, and -18 000 000 gives -5
        // with the sign taken from the number itself. A half-hour zone such as 19 800 000 shows 5.
        val offsetHours = timeZone.rawOffset / (1000 * 60 * 60)
        val offsetSign = if (offsetHours >= 0) "+" else ""
        Logger.logger.debug("Local TimeZone = ${timeZone.id} (UTC$offsetSign${offsetHours})")

        super.onResume()
        // A failing resume of the map view is logged, and the remaining resume steps still run.
        try {
            _binding!!.mapView.onResume()
            LocationService.setMapVisible(true)
        } catch (e: Exception) {
            Logger.logger.exception(e, "Error during map resume")
        }

        // Posted so the redraw happens after the resumed view has been laid out.
        _binding!!.mapView.post {
            _binding?.mapView?.invalidate()
        }

        // Request focus on the map container
        _binding!!.rootLayout.requestFocus()

        // Restart flag hide button timer
        wakeHideButton("onResume")

        val listener = compassListener
        // Registers only when the compass exists and is not registered yet. compassStarted is
        // false in every other case, including when sensors were already registered.
        val compassStarted = if (listener != null) {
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
                    // A missing accelerometer counts as registered, so the rotation sensor alone
                    // decides.
                    true
                }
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

        // Team trail collection and the own markers start again on every resume.
        startHistoryCollect()
        viewLifecycleOwner.lifecycleScope.launch { updateMarkers() }

        // Start team timer
        locationOverlay = Runnable {
            // Each run fetches only when there is a user, a live view and trails shown, then
            // reposts itself 20 s later.
            if (shouldMemberUpdate()) {
                if (isRunning) {
                    fetchMemberTrailUpdate()
                }
            }
            // The repost reads locationOverlay, so once onPause or onDestroyView clears it, the
            // chain ends after the current run.
            locationOverlay?.let { handler?.postDelayed(it, 20000L) }
        }.also {
            handler?.postDelayed(it, 20000L)
        }
        Logger.logger.info("MapFragment: Team timer started (20s interval)")

        // Run timer and speed coroutines restart only while the location service reports running.
        if (ServiceStatus.isRunning) {
            restartJobs()
        }

        // Check for pending tracking request
        val pendingMember = MainActivity.pendingTrackingRequest
        // Each pending request from the activity is used once and then cleared; the 500 ms delay
        // lets the map lay out before it is moved.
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
            // Cleared before use; zoomOnTrack adds its own 500 ms delay.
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

        // The lower bound of 4 matches the minimum zoom enforced in buildTileSource; the threshold
        // check below mirrors zoomIn.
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
        // Read back in onCreateView when the fragment is rebuilt from a bundle.
        outState.putBoolean("show_trail", isRunning)
    }

    fun saveViewState() {
        val currentZoom = _binding!!.mapView.zoomLevelDouble
        // Also updates currentZoomLevel, which zoomIn and zoomOut then treat as the old zoom on
        // their next step.
        currentZoomLevel = currentZoom

        // Save zoom level to settings
        _settingsStorage.prefs.putFloat("map_zoom_level", currentZoom.toFloat())

        // Save the current device location as map center
        val deviceLocation = storageVar
        // The saved centre is the own device position, not the centre of the view. Without a
        // position, only the zoom is stored.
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
            // With the grid on, the map redraws again 100 ms later, after the zoom step has
            // settled.
            _binding!!.mapView.postDelayed({
                _binding?.mapView?.invalidate()
            }, 100)
        }
    }

    override fun onStart() {
        Logger.logger.debug("---- MapFragment.onStart($badgeKey)")
        super.onStart()

        // The six actions arrive through iconFactory while the fragment is started; onStop
        // unregisters it.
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
            // With permission, the service starts and the request below is skipped. Otherwise
            // onRequestPermissionsResult continues with request code 1.
            LocationService.startService(requireContext())
            updateGpsStatusUi()
            return
        }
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
            // A blank or whitespace-only name does nothing, leaving the dialog open.
            val name = nameInput.text.toString().trim()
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

        // The service is told the map is hidden before the view state is saved.
        LocationService.setMapVisible(false)

        // Save current view state (zoom and center)
        Logger.logger.info("saveCurrentViewState()")
        // The centre of the view is captured here, unlike saveViewState, which stores the device
        // position.
        val currentCenter = _binding!!.mapView.mapCenter
        val centerPoint = if (currentCenter != null) GeoPoint(currentCenter.latitude, currentCenter.longitude) else null
        storageVar
        var sessionMode = trackingMode
        // Measurement is not carried over; the saved mode is the one active before measuring
        // began.
        if (sessionMode == TrackingMode.Measurement) {
            sessionMode = lastNonMeasurementMode
        }
        val zoom = _binding!!.mapView.zoomLevelDouble

        // Save state to companion object
        lastCenter = centerPoint
        // These companion fields are what the next onCreateView restores from.
        lastZoomLevel = zoom
        lastGpsReady = isGpsReady
        lastDeviceList = sharedDeviceList
        lastHistory = cachedHistory
        lastMapMode = sessionMode
        lastTrackedMemberId = trackedMemberId

        // Pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(iconFactory)
    }

    fun showErrorSnackbar(message: String) {
        try {
            // Indefinite length, so it stays until dismissed through the action or a tap.
            val snackbar = Snackbar.make(binding.mapView, message, Snackbar.LENGTH_INDEFINITE)
            // The casts below rely on the first child being a SnackbarContentLayout. A different
            // layout throws, which falls through to the Toast.
            val snackbarView = snackbar.view as ViewGroup

            // дані середовища мають бути завантажені, інакше спрацює запасний Toast
            _envData

            // стиль: червоний фон, білий текст
            val errorColor = try {
                Color.parseColor("#dc3545")
            } catch (e: Exception) {
                AppLogger.logger.error("Error getting UI color", emptyArray(), e)
                Color.GRAY
            }
            snackbarView.setBackgroundColor(errorColor)
            (snackbarView.getChildAt(0) as SnackbarContentLayout).getMessageView().setTextColor(Color.WHITE)

            // додаємо кнопку dismiss
            val dismissListener = SnackbarDismissListener(snackbar, 0)
            val actionView = (snackbarView.getChildAt(0) as SnackbarContentLayout).getActionView()
            // The action shows DISMISS and is wired to SnackbarDismissListener 0; tapping the bar
            // itself uses listener 1.
            if (!TextUtils.isEmpty("DISMISS")) {
                actionView.visibility = View.VISIBLE
                actionView.text = "DISMISS"
                actionView.setOnClickListener(dismissListener)
            } else {
                actionView.visibility = View.GONE
                actionView.setOnClickListener(null)
            }
            (snackbarView.getChildAt(0) as SnackbarContentLayout).getActionView().setTextColor(Color.WHITE)

            // закриття по тапу
            snackbarView.setOnClickListener(SnackbarDismissListener(snackbar, 1))

            // wrap text для многорядкових
            val textView = snackbarView.findFirstTextView()
            // The message text wraps over as many lines as needed instead of being cut.
            textView?.apply {
                maxLines = Integer.MAX_VALUE
                isSingleLine = false
                ellipsize = null
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            // вертикальне центрування
            try {
                // Centred vertically under a CoordinatorLayout or FrameLayout parent. Other
                // parents keep the default position, and errors here are only logged.
                val layoutParams = snackbarView.layoutParams
                when (layoutParams) {
                    is CoordinatorParams -> {
                        layoutParams.gravity = Gravity.CENTER_VERTICAL
                        layoutParams.anchorGravity = Gravity.CENTER_VERTICAL
                        snackbarView.layoutParams = layoutParams
                        AppLogger.logger.debug("Snackbar positioned using CoordinatorLayout params")
                    }
                    is FrameLayout.LayoutParams -> {
                        layoutParams.gravity = Gravity.CENTER_VERTICAL
                        snackbarView.layoutParams = layoutParams
                        AppLogger.logger.debug("Snackbar positioned using FrameLayout params")
                    }
                    else -> {
                        AppLogger.logger.debug("Snackbar using default positioning (params type: ${layoutParams?.javaClass?.simpleName})")
                    }
                }
            } catch (e: Exception) {
                AppLogger.logger.warn(e, "Could not center snackbar, using default position")
            }

            snackbar.show()
            AppLogger.logger.notice("Error snackbar shown: $message")
        } catch (e: Exception) {
            // Any failure while building the styled bar falls back to a long Toast with the same
            // message.
            AppLogger.logger.error("Error creating custom snackbar, using fallback toast", emptyArray(), e)
            // fallback на звичайний Toast
            ToastHelper.show(this, message, Toast.LENGTH_LONG)
        }
    }

    /**
     * Показати або приховати кнопки керування залежно від flagHide
     */
    fun updateButtonVisibility() {

        // fade ~250мс
        val transition = FadeEffect().apply {
            duration = 250L
        }
        // All visibility changes below run as one 250 ms fade.
        TransitionManager.beginDelayedTransition(binding.rootLayout, transition)
        val visibilityUpdater = if (flagHide) View.GONE else View.VISIBLE
        binding.privacyButton.visibility = visibilityUpdater  // Privacy
        binding.trackingButton.visibility = visibilityUpdater            // Tracking
        binding.vizButton.visibility = visibilityUpdater                  // Viz
        binding.liveButton.visibility = visibilityUpdater             // live
        binding.gridButton.visibility = visibilityUpdater      // gridButton
        // The measure button stays visible in Measurement mode even while the other buttons are
        // hidden, so the mode can still be left.
        val pencilUpdater = if (trackingMode == TrackingMode.Measurement) View.VISIBLE else visibilityUpdater
        binding.measureButton.visibility = pencilUpdater  // fab button visibility
        binding.aloneButton.visibility = visibilityUpdater         // Alone
        binding.centerButton.visibility = visibilityUpdater        // Center
        binding.layersButton.visibility = visibilityUpdater
        binding.poiButton.visibility = visibilityUpdater
        binding.menuButton.visibility = visibilityUpdater
        
        // Hidden state forces the zoom buttons off. Otherwise updateZoomButtons applies its own
        // setting and orientation rule.
        if (flagHide) {
            // приховати кнопки зуму
            binding.zoomInButton.visibility = View.GONE
            binding.zoomOutButton.visibility = View.GONE
        } else {
            // updateZoomButtons керує visibility на основі зум
            updateZoomButtons()
        }

        AppLogger.logger.info("[FLAG-HIDE-BTN] updateButtonVisibility flagHide=$flagHide")
    }

    /**
     * Обновить видимость компаса
     */
    fun updateCompass(flatOnSurface: Boolean) {
        // компас залежить від: налаштування + плоскої поверхні + орієнтації + швидкості (<= 30 км/год)
        val compassEnabled = _settingsStorage.store.getBoolean("compass_enabled", true)
        // At 30 km/h the compass still shows; at 31 it is hidden. updateSpeedIndicator sets
        // currentSpeed before calling this.
        val lowSpeed = currentSpeed <= 30.0  // пряме порівняння
        
        // All four conditions must hold; the compass_enabled setting defaults to true.
        if (compassEnabled && flatOnSurface && !isLandscape && lowSpeed) {
            compassView?.visibility = View.VISIBLE
            headingLine?.setVisible(true)
            AppLogger.logger.debug("Showing compass and heading line - tilt flat: $flatOnSurface, landscape: $isLandscape, speed: $currentSpeed km/h")
        } else {
            compassView?.visibility = View.GONE
            headingLine?.setVisible(false)
            // The reason names the first failing check in this order, so a tilted device in
            // landscape logs landscape mode.
            val reason = when {
                !compassEnabled -> "compass disabled by user"
                isLandscape -> "landscape mode"
                !flatOnSurface -> "device tilted"
                !lowSpeed -> "speed > 30 km/h (EM interference)"
                else -> "unknown"
            }
            AppLogger.logger.debug("Hiding compass and heading line - reason: $reason, speed: $currentSpeed km/h")
        }

        // оновити кнопки зуму після зміни видимості компаса
        updateZoomButtons()

        // перемалювати карту
        binding.mapView.invalidate()
    }

    /**
     * Обновить отображение координат
     */
    fun updateCoordinateDisplay() {
        try {
            val center = binding.mapView.getMapCenter()
            val lat = center.latitude
            val lon = center.longitude

            // Three decimals in the default locale, e.g. 48.85661 shows as Lat: 48.857.
            binding.latText.text = String.format("Lat: %.3f", lat)
            binding.lonText.text = String.format("Lon: %.3f", lon)
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to update coordinate display", emptyArray(), e)
        }
    }

    /**
     * Оновити підпис grid overlay з поточного кроку сітки
     */
    fun updateGridLabel() {
        // Does nothing while the grid is off and gridOverlay is null.
        gridOverlay?.let { overlay ->
            binding.gridLabel.text = "Grid ${overlay.label}"
            // весь підпис білим
            binding.gridLabel.setTextColor(Color.WHITE)
        }
    }

    /**
     * Обновить отображение POI маркеров
     */
    fun updatePoiDisplay() {
        // Existing POI overlays are cleared first, so switching between group and single markers
        // does not leave both on the map.
        try {
            // Очищаем существующие POI маркеры
            clearPoiOverlays()
            
            val currentZoom = binding.mapView.getZoomLevelDouble()
            
            // при малому зумі POI не показуються
            if (currentZoom < 7.0) {
                // Below zoom 7 the map shows no POIs at all.
                AppLogger.logger.debug("Hiding all POI markers (zoom: $currentZoom < 7.0)")
                return
            }
            
            // From 7 up to 13, each visible, non-empty group is one marker at its first POI. From
            // 13 on, each POI of a visible group gets its own draggable marker.
            if (currentZoom < 13.0) {
                // Показываем группы как один маркер на группу
                val visibleGroups = poiGroups.filter { group -> _vizStorage.isPoiGroupVisible(group.secId) }
                visibleGroups.forEach { group ->
                    if (group.points.isNotEmpty()) {
                        addPoiGroupMarker(group)
                    }
                }
                
                // Counts the same groups the loop drew, for the log.
                val displayedGroups = poiGroups.count { group -> 
                    group.points.isNotEmpty() && _vizStorage.isPoiGroupVisible(group.secId) 
                }
                AppLogger.logger.debug("Displaying $displayedGroups POI group markers (zoom: $currentZoom)")
            } else {
                // окремий маркер для кожної точки
                val visibleGroups = poiGroups.filter { group -> _vizStorage.isPoiGroupVisible(group.secId) }
                visibleGroups.forEach { group ->
                    group.points.forEach { poi ->
                        addPoiMarker(poi, group.htmlColor)
                    }
                }
                
                val displayedPois = poiGroups.filter { _vizStorage.isPoiGroupVisible(it.secId) }.sumOf { it.points.size }
                AppLogger.logger.debug("Displaying $displayedPois individual POI markers (zoom: $currentZoom)")
            }
            
        } catch (e: Exception) {
            AppLogger.logger.error("Error updating POI display", emptyArray(), e)
        }
    }

    fun restartJobs() {
        // Without a signed-in user, the run panel and its coroutines are left as they are.
        if (!hasCurrentUser()) return

        // скасувати відкладене приховування і показати вміст явно
        pendingHideRunnable?.let { binding.responseContent.removeCallbacks(it) }
        // The panel is shown directly, with the spinner hidden, instead of waiting for a load to
        // finish.
        pendingHideRunnable = null
        binding.loadingSpinner.visibility = View.GONE   // спінер приховати явно
        binding.responseContent.visibility = View.VISIBLE // responseContent показати явно

        // діагностика шрифту runTime
        if (hasCurrentUser()) {
            // Only logs which font the run time text ended up with; it changes nothing.
            val currentTf = binding.runTimeText.typeface
            val defaultTf = FontLoader.load(requireContext(), R.font.kode_mono)
            val blueTf = FontLoader.load(requireContext(), R.font.audiowide)
            val orbitronTf = FontLoader.load(requireContext(), R.font.orbitron)
            val label = when {
                currentTf == defaultTf -> "kode_mono"
                currentTf == blueTf -> "audiowide (theme won — style lost)"
                currentTf == orbitronTf -> "orbitron"
                currentTf == Typeface.DEFAULT -> "default-sans"
                currentTf == null -> "null"
                else -> "other"
            }
            AppLogger.logger.info("[RUN] runTime typeface=$label (actual=$currentTf, expected kode_mono=$defaultTf)")
        }

        loadJob?.cancel()
        // Each job is cancelled before its replacement starts, so repeated calls keep one timer
        // and one speed loop. Both run in the view's lifecycle scope.
        loadJob = viewLifecycleOwner.lifecycleScope.launch { elapsedTimer() }

        fallbackTileSource?.cancel()
        fallbackTileSource = viewLifecycleOwner.lifecycleScope.launch { speedUpdate() }
    }

    fun stopBlink() {
        // Clearing blinkRunnable after removing its callbacks makes a later stopBlink harmless.
        blinkActive = false
        blinkRunnable?.let { blinkHandler?.removeCallbacks(it) }
        blinkRunnable = null
    }

    fun cancelJobs() {
        // Both jobs are cancelled and set to null, so restartJobs starts from a clean state.
        loadJob?.cancel(); loadJob = null
        fallbackTileSource?.cancel(); fallbackTileSource = null
    }

    fun refreshTeamMarkers(combinedList: MutableList<TeamDeviceCore>) {
        // Cross-team duplicates of the same remote device collapse to the newest entry before
        // anything is drawn.
        var sharedDeviceList = dedupSharedDevicesByMostRecent(combinedList)

        // Inject a synthetic entry for this device into each of the user's teams
        // before clustering runs.
        val mainPos = deviceDetails
        val mainUser = currentUser
        val syntheticLatLon = latestCore()

        // The own device is added once per team with the latest stored position, so it clusters
        // with teammates. If any input is missing, the deduplicated list is used unchanged.
        if (mainPos != null && mainUser != null && syntheticLatLon != null && deviceSecId != null) {
            // If the team cache holds no teams, nothing is added.
            val teams = _teamInfoCache.loadTeams() ?: emptyList()
            if (teams.isNotEmpty()) {
                // Clone the list so we can inject without affecting the original
                sharedDeviceList = ArrayList(sharedDeviceList)

                for (team in teams) {
                    val syntheticDevice = TeamDeviceCore(
                        deviceSecId!!,
                        mainPos.manufacturer,
                        mainPos.model,
                        mainPos.displayName,
                        mainPos.ticker,
                        mainPos.color,
                        arrayListOf(syntheticLatLon),
                        syntheticLatLon.timestamp,
                        mainUser.secId,
                        mainUser.displayName,
                        mainUser.ticker,
                        team.secId
                    )
                    // Each added entry carries that team's secId, so per-team clustering finds the
                    // own device in every team.
                    sharedDeviceList.add(syntheticDevice)
                }
                AppLogger.logger.info("injectSyntheticMainUser: injected main device into ${teams.size} teams")
            }
        } else {
            AppLogger.logger.info("injectSyntheticMainUser: skipped (device=$mainPos, user=$mainUser, pos=$syntheticLatLon, secId=$deviceSecId)")
        }

        // Remove the previous team device markers, keeping the position markers.
        val beforeCount = binding.map.overlays.size
        val user = currentUser
        // Key of the own marker. OverlayFilter mode 1 uses it together with the two counters,
        // which it fills for the log line.
        var deviceuser = "${user?.displayName}-${deviceDetails?.displayName}"
        var devicesRemoved = Ref.IntRef()
        var positionsPreserved = Ref.IntRef()
        // Previous team markers are removed before new ones are added, so repeated refreshes do
        // not stack markers.
        binding.map.overlays.removeAll(OverlayFilter(deviceuser, devicesRemoved, positionsPreserved, 1))
        val afterCount = binding.map.overlays.size
        AppLogger.logger.info("updateTeamDeviceMarkers: before=$beforeCount, after=$afterCount, removed=${devicesRemoved.element} device markers, preserved ${positionsPreserved.element} position markers")


        // ── Cluster computation for group markers ─────────────────────────
        // Build ClusterInput entries for every device that has a position.
        // Devices closer than 48dp on screen are grouped together.
        val clusterInputs = sharedDeviceList.mapNotNull { d ->
            val p = d.latestPosition ?: return@mapNotNull null
            // Screen positions come from the current projection, so clusters depend on the zoom
            // and pan at the time of the call.
            val gm = GeoPoint(p.latitude, p.longitude)
            val sp = Point()
            binding.map.projection.toPixels(gm, sp)
            ClusterInput(d, ScreenPoint(sp.x, sp.y))
        }
        // 48 dp in pixels, e.g. a 96 px radius at density 2.
        val clusterRadiusPx = 48f * resources.displayMetrics.density
        val clusterResults = ArrayList<ClusterResult>()
        AppLogger.logger.info("computeClusters: ${clusterInputs.size} devices, radiusPx=%.1f", clusterRadiusPx)

        // Devices are clustered per team: a device joins a group when it lies
        // within the radius of any device already in it, until the group stops growing.
        val devicesByTeam = clusterInputs.groupBy { it.device.teamSecId }
        // Clustering runs separately per team, so devices of different teams never share a cluster
        // even when they overlap on screen.
        for ((teamSecId, deviceInputs) in devicesByTeam) {
            val assigned = BooleanArray(deviceInputs.size)
            val firstResultIndex = clusterResults.size
            for (i in deviceInputs.indices) {
                if (assigned[i]) continue
                val memberIndices = arrayListOf(i)
                assigned[i] = true
                var grew = true
                // The group keeps growing while any unassigned device lies within the radius of
                // any member, so chains join. With a 48 px radius, devices at x = 0, 40 and 80
                // form one cluster although the two ends are 80 px apart.
                while (grew) {
                    grew = false
                    for (j in deviceInputs.indices) {
                        if (assigned[j]) continue
                        val isNear = memberIndices.any { m ->
                            val a = deviceInputs[m].screenPoint
                            val b = deviceInputs[j].screenPoint
                            Math.hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble()) < clusterRadiusPx
                        }
                        if (isNear) {
                            memberIndices.add(j)
                            assigned[j] = true
                            grew = true
                        }
                    }
                }
                // A lone device becomes a single result; two or more devices become a TeamCluster.
                if (memberIndices.size == 1) {
                    clusterResults.add(ClusterResult(deviceInputs[i].device, null, 0))
                } else {
                    val devices = memberIndices.mapTo(ArrayList<TeamDeviceCore>(memberIndices.size)) { deviceInputs[it].device }
                    // The centroid is the mean of the member pixel positions: (0,0), (40,0) and
                    // (80,0) give (40,0).
                    val centroidX = memberIndices.sumOf { deviceInputs[it].screenPoint.x } / memberIndices.size
                    val centroidY = memberIndices.sumOf { deviceInputs[it].screenPoint.y } / memberIndices.size
                    clusterResults.add(ClusterResult(null, TeamCluster(teamSecId, devices, ScreenPoint(centroidX, centroidY)), 0))
                }
            }

            // Per-team breakdown of singles and clusters
            val teamResults = clusterResults.subList(firstResultIndex, clusterResults.size)
            // Only for the log: per team, how many results are single devices and how many are
            // clusters.
            val singlesCount = teamResults.count { it.device != null }
            val clusterCount = teamResults.size - singlesCount
            AppLogger.logger.info(
                "Team %s: %d devices -> %d singles, %d clusters",
                teamSecId.take(10), deviceInputs.size, singlesCount, clusterCount
            )
        }
        // Pre-compute team name and color for fast lookup when building marker sprites.
        val teamInfos = _teamInfoCache.loadTeams()
        // Name and colour per team are looked up once here instead of once per cluster.
        val teamNameMap = teamInfos?.associate { it.secId to it.teamName } ?: emptyMap()
        val teamColorMap = teamInfos?.associate { it.secId to it.color } ?: emptyMap()

        // ── Draw each cluster result independently ────────────────────────
        for (clusterResult in clusterResults) {
            // A single device gets its own marker; otherwise draw a cluster marker.
            if (clusterResult.device != null) {
                // Entries of the own device, whether added above or received, are skipped here;
                // the own marker comes from clearMarkersAndAddNew.
                val d = clusterResult.device!!

                // Skip the marker for the logged-in device.
                if (d.deviceSecId == deviceSecId) continue

                val coreList = d.pozCores
                // Bearing is computed only for a moving device; a still one gets 0.
                val isMoving = _movementEngine.isMoving(coreList)
                val bearing = if (isMoving) _movementEngine.calculateBearing(coreList) else 0f
                val pos = d.latestPosition
                // A device without positions gets no marker, only a warning.
                val marker = (if (pos == null) {
                    AppLogger.logger.warn("Team device ${d.ownerDisplayName}-${d.displayName}: No GPS positions available, skipping marker")
                    null
                } else {
                    val geoPos = GeoPoint(pos.latitude, pos.longitude)
                    val lastMoved = pos.timestamp?.toSmartTimestamp() ?: "N/A"
                    val marker = Marker(binding.map)
                    marker.position = geoPos
                    marker.title = "${d.ownerDisplayName}-${d.displayName}"
                    marker.snippet = "Battery: ${pos.batteryLevel.toInt()}%"
                    marker.subDescription = lastMoved

                    val isOnline = d.isOnline

                    // Diagnostic: movement, bearing and how much history backed it
                    AppLogger.logger.info(
                        "Team device [${d.ownerDisplayName}-${d.displayName}] deviceId=[${d.deviceSecId}]: isMoving=$isMoving, isOnline=$isOnline, bearing=$bearing (${coreList.size} positions in history)"
                    )

                    // Moving devices use the DYNAMIC style and still ones STATIC.
                    val style = if (isMoving) MarkerStyle.DYNAMIC else MarkerStyle.STATIC
                    val initials = d.ticker
                    val colorRgb = d.color
                    val icon = AppUtils.createInitialsDrawable(style, initials, colorRgb, isOnline, bearing, resources, _orbitronTypeface, true)
                    marker.icon = icon
                    marker.setAnchor(0.5f, 0.5f)

                    // Each marker gets its own click listener holding the device and its position.
                    marker.setOnMarkerClickListener(
                        DeviceMarkerClickListener(d, this,
                            geoPos)
                    )

                    // Auto-center map on tracked device if in TrackingUser mode
                    if (trackingMode == TrackingMode.TrackingUser && trackedMemberId == d.memberId) {
                        // Re-centres on the tracked member at each refresh while the mode is
                        // TrackingUser.
                        val trackedPos = GeoPoint(pos.latitude, pos.longitude)
                        binding.map.controller.animateTo(trackedPos)
                        AppLogger.logger.info("Auto-centered on tracked device: ${d.ownerDisplayName}-${d.displayName}")
                    }
                    marker
                })

                if (marker != null) {

                    binding.map.overlays.add(marker)
                }
            } else {
                val cluster = clusterResult.cluster!!
                // A cluster whose team is missing from the cache, or has no colour there, is not
                // drawn.
                val teamSecId = cluster.teamSecId

                // Look up team name from the pre-built map
                val teamName = teamNameMap[teamSecId] ?: continue

                // Look up team color from the pre-built map
                val teamColor = teamColorMap[teamSecId] ?: continue
                // Create cluster marker with team name and count
                val count = cluster.devices.size

                // Build rounded rectangle with gradient background
                val textSize = 12f * resources.displayMetrics.density
                // Sizes are in dp: at density 2, name text is 24 px, count text 28 px, padding 16
                // px and corner radius 16 px.
                val countTextSize = 14f * resources.displayMetrics.density
                val padding = (8f * resources.displayMetrics.density).toInt()
                val cornerRadius = 8f * resources.displayMetrics.density

                // Contrast-safe text color over the team-color gradient (luma
                // >= 0.5 -> black, else white) so it stays legible on every
                // team color.
                val luma = (Color.blue(teamColor) * 0.114 + (Color.green(teamColor) * 0.587 + Color.red(teamColor) * 0.299)) / 255.0
                // Weighted luma of the team colour: yellow (255,255,0) gives about 0.89, so black
                // text; dark blue (0,0,128) gives about 0.06, so white text.
                val textColor = if (luma < 0.5) Color.WHITE else Color.BLACK

                val textPaint = Paint().apply {
                    color = textColor
                    this.textSize = textSize
                    textAlign = Paint.Align.CENTER
                    isAntiAlias = true
                    typeface = _orbitronTypeface
                }

                // Create paint for count text (larger)
                val countTextPaint = Paint().apply {
                    color = textColor
                    this.textSize = countTextSize
                    textAlign = Paint.Align.CENTER
                    isAntiAlias = true
                    typeface = _orbitronTypeface
                }

                // Measure text dimensions
                val teamNameWidth = textPaint.measureText(teamName)
                val countWidth = countTextPaint.measureText(count.toString())
                val maxTextWidth = maxOf(teamNameWidth, countWidth)
                // Width fits the wider of the two texts plus padding on both sides. Height is both
                // text sizes plus three paddings, e.g. 24 + 28 + 48 = 100 px at density 2.
                val bgWidth = (maxTextWidth + 2 * padding).toInt()
                val teamNameHeight = textSize
                val countHeight = countTextSize
                val bgHeight = (teamNameHeight + countHeight + 3 * padding).toInt()

                // Create bitmap for rounded rectangle
                val bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                // Create gradient paint from dark to light based on team color
                val darkerColor = AppUtils.darkenColor(teamColor, 0.3f)
                val lighterColor = AppUtils.lightenColor(teamColor, 0.3f)

                val gradientPaint = Paint().apply {
                    // Vertical gradient from the darker shade at the top to the lighter shade at
                    // the bottom.
                    shader = LinearGradient(
                        0f, 0f, 0f, bgHeight.toFloat(), // vertical gradient
                        darkerColor, lighterColor,
                        Shader.TileMode.CLAMP
                    )
                    style = Paint.Style.FILL
                    isAntiAlias = true
                }

                // Draw rounded rectangle with white border
                val rect = RectF(
                    2f * resources.displayMetrics.density / 2f,
                    2f * resources.displayMetrics.density / 2f,
                    bgWidth - 2f * resources.displayMetrics.density / 2f,
                    bgHeight - 2f * resources.displayMetrics.density / 2f
                )

                // Draw background with gradient
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, gradientPaint)

                // Draw border
                val borderPaint = Paint().apply {
                    color = Color.WHITE
                    style = Paint.Style.STROKE
                    // The rect is inset by half of this 2 dp stroke, so the border lies fully
                    // inside the bitmap.
                    strokeWidth = 2f * resources.displayMetrics.density
                    isAntiAlias = true
                }
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint)

                // Draw team name (top) and count (bottom)
                val teamNameY = padding.toFloat() + textSize
                // Baselines: the name at padding plus its size, the count one padding and its own
                // size lower, e.g. 40 and 84 px at density 2.
                val countY = teamNameY + padding + countHeight

                canvas.drawText(teamName, bgWidth / 2f, teamNameY, textPaint)
                canvas.drawText(count.toString(), bgWidth / 2f, countY, countTextPaint)

                val markerIcon = BitmapDrawable(resources, bitmap)

                // Compute centroid position in map coordinates
                val centroidGeoPoint = binding.map.projection.fromPixels(
                    cluster.centroid.x, cluster.centroid.y
                ) as GeoPoint

                // The centroid pixel is turned back into a map position with the same projection,
                // so the marker sits at the cluster's centre on screen.
                val clusterMarker = Marker(binding.map)
                clusterMarker.position = centroidGeoPoint
                clusterMarker.icon = markerIcon
                clusterMarker.setAnchor(0.5f, 0.5f)
                clusterMarker.title = teamName
                clusterMarker.snippet = "${cluster.devices.size} devices"

                // Build subDescription with device display names for the click bubble
                val deviceNames = cluster.devices
                    .joinToString("<br>") { device ->
                        device.displayName
                    }
                // Member names are joined with <br> for the info window's HTML text.
                clusterMarker.subDescription = deviceNames

                // Set bubbly info window for cluster marker.
                clusterMarker.infoWindow = BubbleInfoWindow(teamColor, binding.map)

                binding.map.overlays.add(clusterMarker)
            }
        }

    }

    fun startLocationCollect() {
        // Runs LocationCollector in the fragment's lifecycle scope rather than the view's, so it
        // continues across view recreation until the fragment itself is destroyed.
        lifecycleScope.launch(block = LocationCollector(this@MapFragment))
    }

    fun updateTrailCircleVisibility() {
        // Trail position dots are shown from zoom 15 on: 14.9 disables them and 15.0 enables them.
        val currentZoom = binding.mapView.zoomLevelDouble
        val shouldShowCircles = currentZoom >= 15.0

        AppLogger.logger.info("Updating trail circle visibility - zoom: $currentZoom, show circles: $shouldShowCircles")

        val allMarkers = binding.mapView.overlays.filterIsInstance<Marker>()
        val foundTrailCircles = allMarkers.filter { marker ->
            val id = marker.id
            id != null && id.startsWith("POSITION_")
        }

        foundTrailCircles.forEach { marker ->
            marker.isEnabled = if (shouldShowCircles) true else false
        }

        // The map redraws only when such markers exist.
        if (foundTrailCircles.isNotEmpty()) {
            AppLogger.logger.info("Updated visibility for ${foundTrailCircles.size} trail circle markers - enabled: $shouldShowCircles")
            binding.mapView.invalidate()
        }
    }

    fun bringUserMarkerToFront() {
        // Draws only while trails are shown, the fragment is visible and history is cached;
        // otherwise it returns without changes.
        _settingsStorage.getTrailDurationHours()

        // The trail is drawn only while the trails are shown (isRunning, the trail button).
        if (!isRunning) {
            return
        }
        if (!isVisible) {
            AppLogger.logger.warn("DrawTrailOfMainUser: skipped - fragment not isVisible yet (window-attach race)")
            return
        }

        cachedHistory?.let { history ->
            AppLogger.logger.info("Drawing user trail for ${deviceDetails!!.ticker}: ${history.positions.size} positions")
            // The own trail is drawn first, then the position circles are set for the current
            // zoom.
            _historyLineDrawer.drawHistory(binding.mapView, deviceDetails!!.ticker, history.positions, deviceDetails!!.color)
            updateTrailCircleVisibility()
            try {
                // Moving the own marker to the end of the overlay list draws it above the trail
                // just added, since overlays draw in list order.
                val userMarker = binding.mapView.overlays.find {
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
        // Off by default; in landscape the buttons stay hidden whatever the setting.
        val showZoomButtons = _settingsStorage.prefs.getBoolean("show_map_zoom_buttons", false)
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
        // Each call launches a new TeamTrailLoader in the fragment's lifecycle scope.
        lifecycleScope.launch(block = TeamTrailLoader(this@MapFragment))
    }

    fun zoomOnTrack(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double) {
        // Switches to FreeNav so position updates do not pull the camera off the track, then fits
        // the bounds after 500 ms.
        if (!isMapReady()) return
        val runnable = ZoomToTrackRunnable(this, minLat, maxLat, minLon, maxLon)

        AppLogger.logger.debug("zoomOnTrack: min=location=AVAILABLE max=location=AVAILABLE")
        trackingMode = TrackingMode.FreeNav
        updateMapModeIndicator()
        binding.mapView.postDelayed(runnable, 500)
    }

    fun updateGpsStatusUi() {
        // Returns before touching views after onDestroyView.
        if (!isMapReady()) return

        // Without a running service, the label shows Initializing.
        val currentGpsStatus = LocationService._serviceInstance?.let { service ->
            val engine = service._gpsEngine
            val lastUpdateTime = engine.lastUpdateTime
            if (lastUpdateTime > 0) {
                // The timeout is the refresh period plus two minutes: a 5-minute period gives 420
                // 000 ms, i.e. 7 minutes.
                val thresholdMs = (engine.settingsStorage.getRefreshPeriodMinutes() * 60 * 1000L) + (2 * 60 * 1000L)
                val timeSinceLastUpdate = System.currentTimeMillis() - lastUpdateTime

                // GPS silent for longer than the refresh period plus two minutes: try the network provider
                if (timeSinceLastUpdate > thresholdMs) {
                    AppLogger.logger.warn("\uD83D\uDEA8 GPS TIMEOUT DETECTED: ${timeSinceLastUpdate / (60 * 1000)}min since last update (threshold: ${thresholdMs / (60 * 1000)}min)")

                    val networkPoz: PozCore? = try {
                        val locationManager = engine.envData.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            val networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            // Only a network fix at most five minutes old counts.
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

                    // Airplane mode is checked only when a network fix was found, and a failing
                    // check counts as off.
                    val airplaneModeOn = networkPoz != null && try {
                        Settings.Global.getInt(engine.envData.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) != 0
                    } catch (e: Exception) {
                        AppLogger.logger.error("Error checking airplane mode", emptyArray(), e)
                        false
                    }

                    // The fallback sets the engine's status to ACTIVE or NO_SIGNAL, and the label
                    // below reads that status back.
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
            // A null engine status shows as Initializing.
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

            // A missing service counts as allowed, which hides the warning.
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
        // Null while deviceDetails is still loading; the own-tracking label is then left unchanged.
        val deviceName = deviceDetails?.ticker

        // FreeNav and Measurement get fixed labels. TrackingUser names the followed member, or the
        // own device when no other member is tracked.
        val currentMapMode = when (trackingMode) {
            TrackingMode.TrackingUser -> {
                val myDeviceKey = currentTrackingKey()
                // Another member's label needs that member in sharedDeviceList; when the member is
                // absent, the literal placeholder text is shown instead.
                if (trackedMemberId.isNotEmpty() && trackedMemberId != myDeviceKey) {
                    val foundDevice = sharedDeviceList?.firstOrNull { device ->
                        device.memberId == trackedMemberId
                    }
                    foundDevice?.let {
                        "Tracking ${it.ownerDisplayName}.${it.ticker}"
                    } ?: "Bug"
                } else {
                    "Tracking ${deviceName ?: return}"
                }
            }

            TrackingMode.FreeNav -> "Free Nav"
            TrackingMode.Measurement -> "Measure"
        }

        binding.modeIndicator.text = currentMapMode
        binding.modeIndicator.setTextColor(Color.WHITE)

        AppLogger.logger.info("Updated map mode indicator: $currentMapMode")
    }

    fun updateConnectionStatus() {
        if (!isMapReady()) return

        val serviceReady = LocationService._serviceInstance
        // Online means the service engine's last ping succeeded; without a service, the label
        // reads Web: Off.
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
            // The group marker sits at the group's first POI, and an empty group is skipped.
            val firstPoi = pointGroup.points.firstOrNull()

            if (firstPoi == null) {
                AppLogger.logger.warn("No POIs found in group ${pointGroup.name}, skipping group marker")
                return
            }

            val marker = HitRadiusMarker(binding.mapView)

            marker.hitRadius = 120

            marker.setPosition(GeoPoint(firstPoi.latitude, firstPoi.longitude))
            marker.setAnchor(0.5f, 1.0f)

            // The group named _Main is shown as Main, while the marker id keeps the raw name.
            val displayName = if (pointGroup.name == "_Main") "Main" else pointGroup.name
            marker.setTitle(displayName)
            marker.setId("POI_GROUP_${pointGroup.name}")

            val markerColor = pointGroup.htmlColor
            val iconDrawable = createHeadingArrowDrawable(markerColor)
            marker.setIcon(iconDrawable)
            // Group markers cannot be dragged, unlike single POI markers.
            marker.setDraggable(false)

            binding.mapView.overlays.add(marker)

            // The name label is a separate overlay, which clearPoiOverlays removes along with the
            // marker.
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
        // Anchored at the bottom centre, so the point where the arrow's fins meet at the bitmap's
        // bottom edge lies on the POI.
        val marker = HitRadiusMarker(binding.mapView)

        marker.hitRadius = 120

        marker.setPosition(GeoPoint(poi.latitude, poi.longitude))
        marker.setAnchor(0.5f, 1.0f)
        marker.setTitle(poi.name)
        // An empty description leaves the snippet unset.
        if (poi.description.isNotEmpty()) {
            marker.setSnippet(poi.description)
        }
        marker.setId("POI_${poi.secId}")

        val iconDrawable = createHeadingArrowDrawable(colorHex)
        marker.setIcon(iconDrawable)
        marker.setDraggable(true)

        // Draggable; PoiMarkerDragListener receives this POI to act on the drop.
        marker.setOnMarkerDragListener(PoiMarkerDragListener(this, poi))

        binding.mapView.overlays.add(marker)

        // A failing label is logged and the marker stays on the map.
        try {
            val textOverlay = PoiLabelOverlay(this, poi)
            binding.mapView.overlays.add(textOverlay)
        } catch (e: Exception) {
            AppLogger.logger.error("Error adding POI text overlay for: ${poi.name}", emptyArray(), e)
        }

        AppLogger.logger.info("Added POI marker: ${poi.name} at location=AVAILABLE")
    }

    fun applyTileSourceMaxZoom(source: XYTileSource) {
        // Example: with a source capped at 17 and the view at 18, the view moves to 17 and 17 is
        // stored in currentZoom.
        maxZoom = source.maximumZoomLevel.toDouble()
        binding.mapView.setMaxZoomLevel(maxZoom)
        if (binding.mapView.zoomLevelDouble > maxZoom) {
            binding.mapView.controller.setZoom(maxZoom)
            currentZoom = maxZoom
            AppLogger.logger.debug("Tile source max zoom $maxZoom below current zoom \u2014 zoomed out to honor layer coverage")
        }
    }

    fun centerOnCurrentLocation2() {
        val logger = AppLogger.logger
        logger.debug("centerOnCurrentLocation()")
        // Without a stored position, only a toast is shown and the mode stays unchanged.
        val poz = currentPoz()

        if (poz == null) {
            ToastHelper.show(this, "Location not available", 0)
            return
        }

        val currentLat = poz.getLatitude()
        val currentLng = poz.getLongitude()

        // Enable following user mode
        trackingMode = TrackingMode.TrackingUser
        // The own member id, or empty when null, becomes the tracked member, so updateMarkers
        // keeps following the own position.
        trackedMemberId = currentDeviceId() ?: ""
        updateMapModeIndicator()

        // The centre button is updated after the pending layout pass.
        binding!!.mapContainer.post { updateMapButtonIcon() }

        val currentZoom = binding!!.map.getZoomLevelDouble()
        // A view zoomed out below 6 jumps to 16 first; otherwise the current zoom is kept.
        if (currentZoom < 6.0) {
            binding!!.map.controller.setZoom(16.0)
            logger.info("Auto-center: Zoom adjusted from $currentZoom to 16.0")
        }

        val newLocation = GeoPoint(currentLat, currentLng)
        binding!!.map.controller.animateTo(newLocation)
    }

    /**
     * Removes the local user's marker together with the overlays that are not preserved,
     * then adds a fresh marker for the local user at the given position and, when the
     * position is imprecise, an accuracy circle underneath it.
     */
    fun clearMarkersAndAddNew(startlat: Double, startlng: Double) {
        // Skip while the fragment is not visible yet
        if (!isVisible) {
            // Skipped while the fragment is not visible; the next position update draws the
            // marker.
            AppLogger.logger.warn("clearMarkersAndAddNew: skipped - fragment not isVisible yet (window-attach race)")
            return
        }
        // Prevent duplication: Clear user marker before adding new one
        val userName = currentUser?.getDisplayName()
        val device = deviceDetails
        // Key of the own marker, built from user and device names; a null name appears as the text
        // null in it.
        val userKey = userName + "-" + device?.getDisplayName()

        val beforeCount = binding!!.map.getOverlays().size
        var userMarkerRemoved = 0
        var overlaysPreserved = 0
        // A single pass removes the previous own marker and every overlay not in the kept kinds
        // below, team markers included.
        binding!!.map.getOverlays().removeAll { overlay -> // Remove the local user's marker, preserve other layers
            // Remove user marker
            if (overlay is HitRadiusMarker && overlay.getId() == userKey) {
                userMarkerRemoved++
                true
            } else {
                // Preserve: POI, trails, compass, rotation, copyright and the app's map overlays
                if (overlay is Marker && (overlay.id?.startsWith("POI_") == true ||
                            overlay.id?.startsWith("POI_GROUP_") == true ||
                            overlay.id?.startsWith("POSITION_") == true)
                ) {
                    // POI, POI group and trail position markers are kept.
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is Polyline) {
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is org.osmdroid.views.overlay.compass.CompassOverlay) {
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is RotationGestureOverlay) {
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is CopyrightOverlay) {
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is ScaleOverlay) {
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is DistanceOverlay) {
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is ControlsOverlay) {
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is HeadingLineOverlay) {
                    overlaysPreserved++
                    return@removeAll false
                }
                if (overlay is GradientOverlay) {
                    overlaysPreserved++
                    return@removeAll false
                }
                // POI name labels go with the POI markers (clearPoiOverlays), not with the own marker
                if (overlay is LabelOverlay || overlay is PoiLabelOverlay) {
                    // Labels belong to POI markers and are cleared together with them by
                    // clearPoiOverlays.
                    overlaysPreserved++
                    return@removeAll false
                }

                // Everything else, including team member markers, is removed
                true
            }
        }

        val afterCount = binding!!.map.getOverlays().size
        val logger = AppLogger.logger
        logger.info("clearMarkersAndAddNew: before=$beforeCount, after=$afterCount, removed=$userMarkerRemoved user markers, preserved $overlaysPreserved position markers")

        // Calculate movement state and bearing from cached history (track points)
        val lastHistory = cachedHistory
        // Motion and bearing come from the cached history's track positions; bearing is computed
        // only when moving.
        val isMoving = _movementEngine.isMoving(lastHistory?.getTrackPositions())
        val bearing =
            if (isMoving) _movementEngine.calculateBearing(cachedHistory?.getTrackPositions()) else 0f

        val startPoint = GeoPoint(startlat, startlng)
        // Create user marker with enhanced hit detection
        val userMarker = HitRadiusMarker(binding!!.map).apply {
            // The title is the user name, a dash and the device name, and the !! operators below
            // require both to be loaded.
            hitRadius = 100
            position = GeoPoint(startlat, startlng)
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            title = currentUser!!.getDisplayName() + "-" + deviceDetails!!.getDisplayName()

            // Get battery and timestamp for snippet
            val poz = currentPoz()
            val batteryLevel = poz?.getBatteryLevel() ?: 0
            val lastTimestamp =
                poz?.getTimestamp()?.toSmartTimestamp() ?: "N/A"

            // Set snippet with battery info
            snippet = "Battery: $batteryLevel%"
            subDescription = lastTimestamp

            // ONLINE DETECTION: True if GPS timestamp is within last 30 minutes
            val isOnline = poz?.getTimestamp()?.isWithinLastMinutes(30) ?: true

            // Use Dynamic style when moving, Static style when stationary
            val style = if (isMoving) MarkerStyle.DYNAMIC else MarkerStyle.STATIC
            // Use the extracted createInitialsDrawable with ticker initials
            logger.info("Add main user marker: isOnline=$isOnline isMoving=$isMoving, bearing=$bearing, ticker=${deviceDetails!!.getTicker()}")
            // The icon's online flag is true when the stored timestamp lies within the last 30
            // minutes, and also true when no position is stored.
            icon = AppUtils.createInitialsDrawable(style,
                deviceDetails!!.ticker,
                deviceDetails!!.color, isOnline,
                bearing,
                resources,
                _orbitronTypeface,
                true)

            // Info window with selectable coordinates
            infoWindow = BubbleInfoWindow2(deviceDetails!!.color, binding!!.map)
        }

        // Add marker to map
        binding!!.map.getOverlays().add(userMarker)

        try {
            // Remove any existing accuracy circles for main user to prevent duplicates
            binding!!.map.getOverlays().filterIsInstance<Polygon>().filter {
                // Any previous circle is removed first, so at most one accuracy circle exists
                // after each call.
                it.id == "main_user_accuracy_circle"
            }.also { binding!!.map.getOverlays().removeAll(it) }

            // Add accuracy circle for main user
            val poz = currentPoz()
            // Only fixes less precise than 40 m get a circle; 40 m or better shows none.
            if (poz != null && poz.getAccuracy() > 40f) {
                val mainDevice = deviceDetails
                    ?: throw IllegalStateException("Accuracy circle draw requested before main device loaded")
                // Use member color (RGB only) for circle
                val baseColor = mainDevice.getColor() and 0xFFFFFF

                // 3 dp outline width.
                val strokeWidth = resources.displayMetrics.density * 3f

                val circle = Polygon(binding!!.map).apply {
                    id = "main_user_accuracy_circle"
                    fillPaint.color = baseColor or 0x80_000000.toInt() // 50% opacity fill
                    outlinePaint.color = baseColor or 0xDD_000000.toInt() // 87% opacity stroke
                    outlinePaint.strokeWidth = strokeWidth

                    // Generate circle points
                    val points = ArrayList<GeoPoint>()
                    val accuracy = poz.getAccuracy().toDouble()
                    val latVal = startlat
                    val lngVal = startlng

                    // Ten points approximate the circle, using 111 320 m per degree of latitude
                    // with longitude scaled by cos(lat). An accuracy of 111.32 m at latitude 60
                    // gives offsets of up to 0.001° north and 0.002° east.
                    for (i in 0 until 10) {
                        val angle = i * 360.0 / 10 * Math.PI / 180.0
                        val dLat = accuracy / 111320.0 * kotlin.math.cos(angle)
                        val dLng =
                            accuracy / (kotlin.math.cos(Math.toRadians(latVal)) * 111320.0) * kotlin.math.sin(
                                angle
                            )
                        points.add(GeoPoint(latVal + dLat, lngVal + dLng))
                    }
                    setPoints(points)
                }

                // Index 0 puts the circle under every other overlay, the own marker included.
                binding!!.map.getOverlays().add(0, circle) // Add at bottom of layer stack
                AppLogger.logger.info("Added accuracy circle for main user: radius=${poz.getAccuracy()}m color=0x${Integer.toHexString(baseColor)}")
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to add accuracy circle for main user", arrayOf<Any?>(), e)
        }

        // Update heading indicator with new position
        headingLine?.position = startPoint

        // Show the heading line if the device was already flat before a position was available
        if (compassSensor?.isFlat == true && headingLine?.isVisible != true) {
            // Shows the heading line that stayed hidden because the device was already flat before
            // the first position arrived.
            headingLine?.isVisible = true
            AppLogger.logger.info("Applied delayed heading line visibility - device was already flat but position just became available")
        }
    }

    /**
     * Removes POI markers (id prefix "POI_" or "POI_GROUP_") and every overlay that is not
     * one of the preserved kinds: other markers, polylines, compass, rotation, copyright
     * and the app's own map overlays.
     */
    fun clearPoiOverlays() {
        try {
            // Markers with other ids, polylines and the listed map overlays are kept; everything
            // else, including the POI labels, is removed.
            val overlaysToRemove = binding!!.map.getOverlays().filter { overlay ->
                when {
                    // Remove POI markers
                    overlay is Marker && (overlay.id?.startsWith("POI_") == true ||
                            overlay.id?.startsWith("POI_GROUP_") == true) -> true
                    // Keep these
                    overlay == null -> false
                    overlay is Marker -> false
                    overlay is Polyline -> false
                    overlay is org.osmdroid.views.overlay.compass.CompassOverlay -> false
                    overlay is RotationGestureOverlay -> false
                    overlay is CopyrightOverlay -> false
                    overlay is ScaleOverlay -> false
                    overlay is DistanceOverlay -> false
                    overlay is ControlsOverlay -> false
                    overlay is HeadingLineOverlay -> false
                    overlay is GradientOverlay -> false
                    // Remove everything else
                    else -> true
                }
            }
            val removeCount = overlaysToRemove.size
            // Removal happens after filtering, so the list is not changed while it is being
            // iterated.
            overlaysToRemove.forEach { overlay -> binding!!.map.getOverlays().remove(overlay) }

            AppLogger.logger.info("Cleared $removeCount POI markers and text overlays")

        } catch (e: Exception) {
            AppLogger.logger.error("Error clearing POI markers", arrayOf<Any?>(), e)
        }
    }

    fun createHeadingArrowDrawable(color: String): BitmapDrawable {
        // 128 px square. The stem runs the full height, the filled head is a triangle from (64,0)
        // down to (64,38.4) and out to (115.2,19.2), and two fins meet at (64,128) on the bottom
        // edge.
        val backgroundColor = 0xFF6C757D.toInt() // Gray stroke color
        val bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Gray stroke
        val backgroundPaint = android.graphics.Paint().apply {
            this.color = backgroundColor
            strokeWidth = 128f * 0.05f
            style = android.graphics.Paint.Style.STROKE
            isAntiAlias = true
            strokeCap = android.graphics.Paint.Cap.ROUND
        }

        // Inner colored fill
        val innerPaint = android.graphics.Paint().apply {
            // Color.parseColor throws IllegalArgumentException on an invalid hex string.
            // addPoiGroupMarker catches that; from addPoiMarker it reaches updatePoiDisplay's
            // catch.
            this.color = Color.parseColor(color)
            style = android.graphics.Paint.Style.FILL
            isAntiAlias = true
        }

        val center = 128f / 2f
        val stemLength = 128f * 0.3f

        // Draw stem
        canvas.drawLine(center, 0f, center, 128f, backgroundPaint)

        // Draw arrow head
        val headPath = android.graphics.Path().apply {
            moveTo(center, 0f)
            lineTo(center, stemLength)
            lineTo(center + 128f * 0.4f, stemLength * 0.5f)
            close()
        }
        canvas.drawPath(headPath, innerPaint)

        // Draw arrow fins
        val finWidth = 128f * 0.25f
        val finPaint = android.graphics.Paint().apply {
            this.color = backgroundColor
            strokeWidth = 128f * 0.03f
            style = android.graphics.Paint.Style.STROKE
            isAntiAlias = true
            strokeCap = android.graphics.Paint.Cap.ROUND
        }

        canvas.drawLine(center - finWidth / 2f, 128f - finWidth / 2f, center, 128f, finPaint)
        canvas.drawLine(center + finWidth / 2f, 128f - finWidth / 2f, center, 128f, finPaint)

        return BitmapDrawable(resources, bitmap)
    }

    /**
     * Builds the tile source for the selected map server and style, falling back to the first
     * server and first style when the stored selection is not available, and applies the
     * server's header or URL authentication.
     */
    fun buildTileSource(): ThrottledTileSource {
        // No servers, or a server without styles, throws; onCreateView catches that and leaves the
        // map without tiles.
        val servers = _storageHub.serverStore.getServers()
        if (servers.isEmpty()) throw IllegalStateException("Map configuration failure: no map servers available (default_map_servers.json not loaded)")
        val selectedServerId = _settingsStorage.getSelectedMapServerId()
        // An unknown stored server id falls back to the first server, and an unknown style falls
        // back to that server's first style.
        val server = servers.firstOrNull { it.getId() == selectedServerId } ?: servers.first().also {
            AppLogger.logger.warn("Selected server '$selectedServerId' not found, falling back to first available: ${it.getId()}")
        }
        if (server.getAvailableStyles().isEmpty()) throw IllegalStateException("Map configuration failure: server '${server.getId()}' has no available styles")
        val selectedStyle = _settingsStorage.getSelectedMapStyle()
        val style = if (selectedStyle in server.getAvailableStyles()) selectedStyle else server.getAvailableStyles().first().also {
            AppLogger.logger.warn("Stored style '$selectedStyle' not in server '${server.getId()}' availableStyles, falling back to: $it")
        }

        // The attribution text is set from the chosen server before the source is built.
        binding!!.attributionText.text = server.getAttribution()

        // The {style} placeholder in each base URL is replaced with the chosen style, and sourceId
        // combines server name and style.
        val tileUrls = server.getBaseUrls().map { it.replace("{style}", style) }
        val sourceId = "${server.getName()}#$style"

        // Enforce zoom range [4..19]
        var minZoom = server.getMinZoom()
        // Zoom is clamped to 4..19, e.g. a server range of 0..22 becomes 4..19.
        if (minZoom < 4) {
            minZoom = 4
            AppLogger.logger.warn("Server min zoom ${server.getMinZoom()} below global limit, enforcing $minZoom")
        }
        var maxZoom = server.getMaxZoom()
        if (maxZoom > 19) {
            maxZoom = 19
            AppLogger.logger.warn("Server max zoom ${server.getMaxZoom()} exceeds global limit, enforcing $maxZoom")
        }

        // Restore auth setup logic
        val auth = server.getAuth()
        val config = Configuration.getInstance()

        // 1) Cleanup previous header if we set one
        val headers = config.getAdditionalHttpRequestProperties()
        // Removes the header added for the previous server from osmdroid's shared request
        // properties before one is added for the current server.
        authHeaderKey?.let { headers.remove(it) }
        authHeaderKey = null

        // 2) Setup header auth based on server config
        if (auth != null && auth.getLocation() == MapAuthLocation.HEADER) {
            headers.put(auth.getKeyName(), auth.getKeyValue())
            authHeaderKey = auth.getKeyName()
        }

        // URL auth is passed to the tile source as a query parameter
        val urlAuth = server.getAuth()
        // URL auth becomes a single URL-encoded key=value query part handed to the tile source;
        // header auth gives null here.
        val sourceAuth = if (urlAuth != null && urlAuth.getLocation() == MapAuthLocation.URL) {
            "${URLEncoder.encode(urlAuth.getKeyName(), "UTF-8")}=${URLEncoder.encode(urlAuth.getKeyValue(), "UTF-8")}"
        } else {
            null
        }

        // Determine extension based on URL template or default
        val firstUrlTemplate = tileUrls.firstOrNull() ?: ""
        // The extension comes from the last path segment of the first template, with the query cut
        // off: tiles/{z}/{x}/{y}.png?k=1 gives .png, and a segment without a dot gives an empty
        // extension.
        val queryIndex = firstUrlTemplate.indexOf('?')
        val urlWithoutQuery = if (queryIndex != -1) firstUrlTemplate.substring(0, queryIndex) else firstUrlTemplate
        val lastSegment = urlWithoutQuery.substringAfterLast('/', urlWithoutQuery)
        val aExtension = if (lastSegment.contains('.')) ".".plus(lastSegment.substringAfterLast('.', lastSegment)) else ""

        return ThrottledTileSource(
            sourceId,
            minZoom,
            maxZoom,
            aExtension,
            sourceAuth,
            this@MapFragment,
            server.getTileSize().toInt(),
            tileUrls.toTypedArray()
        )
    }

    /**
     * Dedup shared device entries across teams for the same deviceSecId.
     *
     * Entries of the local device (deviceSecId == local) are kept as they are. Remote entries
     * are grouped by `deviceSecId`, and per group the entry with the most recent
     * `latestPosition.timestamp` is kept (missing positions count as 0). When two entries have
     * equal timestamps, the first one encountered is kept.
     */
    fun dedupSharedDevicesByMostRecent(list: List<TeamDeviceCore>): ArrayList<TeamDeviceCore> {
        val localSecId = deviceSecId
        // Example: remote entries A (timestamp 5) and A (timestamp 9) from two teams, plus the own
        // device in two teams, leave A (timestamp 9) and both own entries.
        val (localEntries, remoteEntries) = list.partition { it.getDeviceSecId() == localSecId }
        val winners = remoteEntries
            .groupBy { it.getDeviceSecId() }
            .map { (_, entries) ->
                entries.maxByOrNull { entry ->
                    entry.getLatestPosition()?.getTimestamp()?.toTimestamp() ?: 0L
                } ?: entries[0]
            }
        val dropped = remoteEntries.size - winners.size
        if (dropped > 0) {
            AppLogger.logger.info("dedupSharedDevicesByMostRecent: collapsed $dropped cross-team duplicate(s) \u2014 kept newest per deviceSecId")
        }
        // Local entries come first, then one winner per remote id in first-seen order.
        return ArrayList(localEntries + winners)
    }

    /** The latest own position (LocalLocationStorage), or null before the first fix. */
    fun getCurrentPozCore(): PozCore? = _storageHub.syncStore.getMainPosition()

    /**
     * True between onCreateView and onDestroyView; callbacks and coroutines check it before
     * touching views.
     */
    fun isViewReady(): Boolean = _binding != null

    /**
     * Same test as isViewReady.
     */
    fun isMapReady(): Boolean = isViewReady()

    fun hasCurrentUser(): Boolean = currentUser != null

    fun speedColor(lightColor: String, darkColor: String): Int = parseThemeColor(lightColor, darkColor)

    fun pickColor(lightColor: String, darkColor: String): Int = parseThemeColor(lightColor, darkColor)

    /** A new own position (POSITION_UPDATE): [updateMarkers]. */
    fun updatePositionMarkers() {
        lifecycleScope.launch { updateMarkers() }
    }

    /**
     * The own position and trail (resume, POSITION_UPDATE): the own marker moves to the latest
     * position, the map follows it while it tracks me, the team markers that the marker clean-up
     * took off come back, and the speed indicator shows the speed along the own trail.
     */
    suspend fun updateMarkers() {
        val poz = getCurrentPozCore() ?: return
        // Marked ready as soon as a position is stored, even when the user or device is not loaded
        // yet.
        isGpsReady = true
        // The own marker needs the user and the device (clearMarkersAndAddNew).
        if (currentUser == null || deviceDetails == null) return
        // History is loaded before drawing, so the marker's motion and the speed below use it.
        loadLocHistoryCoroutine()
        // The view can be destroyed while the history loads, so it is checked again here.
        if (!isViewReady()) return
        clearMarkersAndAddNew(poz.latitude, poz.longitude)
        // Follows the own position in TrackingUser when no member, or the own member, is tracked;
        // other members are followed in refreshTeamMarkers.
        if (trackingMode == TrackingMode.TrackingUser && (trackedMemberId.isEmpty() || trackedMemberId == findMainUserMemberId())) {
            binding.mapView.controller.animateTo(GeoPoint(poz.latitude, poz.longitude))
        }
        sharedDeviceList?.let { refreshTeamMarkers(it) }
        val trail = cachedHistory?.trackPositions
        // Speed needs at least two trail points; with fewer, the indicator is hidden.
        updateSpeedIndicator(this, (trail?.size ?: 0) >= 2, BearingCalculator.calculateSpeed(trail, SpeedUnit.KMH).value)
        updateCoordinateDisplay()
    }

    /** Follows a team member (a request from the Teams tab): [centerMapOnMember]. */
    fun trackMember(memberId: String) {
        // Launched in the fragment's lifecycle scope rather than the view's.
        lifecycleScope.launch { centerMapOnMember(this@MapFragment, memberId) }
    }

    /** Centres the map on a position in free navigation (CenterOnGpsCoroutine). */
    fun centerOnLocation(poz: PozCore) {
        // CenterOnGpsCoroutine's body is invoked synchronously through invokeSuspend instead of
        // being launched.
        CenterOnGpsCoroutine(this, poz, null).invokeSuspend(Unit)
    }

    /** The coordinates of a xopoz://location or poz link. */
    fun handleDeepLinkCoordinatesInternal(coordinates: GeoPoint) {
        // Accuracy 0, since a link carries no precision.
        centerOnLocation(PozCore(coordinates.latitude, coordinates.longitude, 0f))
    }

    /** Right after the location permission is granted: the service takes a first fix now. */
    suspend fun saveMyPositionToTelemetry() {
        // Does nothing when the service is not running.
        LocationService._serviceInstance?.getCurrentLocation()
    }

    /** The team timer works only for a signed-in user with the map shown. */
    fun shouldMemberUpdate(): Boolean = hasCurrentUser() && isViewReady()

    /** The team timer's work: fetch the team members, then draw their trails and markers. */
    fun fetchMemberTrailUpdate() {
        // The refresh runs in the fragment's lifecycle scope, and refreshTeamMembers does the
        // drawing.
        lifecycleScope.launch { refreshTeamMembers() }
    }

    /** The centre button is "me" blue while the map follows a user, grey otherwise. */
    fun updateMapButtonIcon() {
        if (!isViewReady()) return
        binding.centerButton.setBackgroundResource(if (trackingMode == TrackingMode.TrackingUser) R.drawable.button_circle_me_blue else R.drawable.button_circle_gray)
    }

    /** After [trackingMode] changed: the mode label and the centre button follow it. */
    fun applyMapMode() {
        if (deviceDetails != null) updateMapModeIndicator()
        updateMapButtonIcon()
    }

    /** After a touch or a zoom: once the map moves freely, no member stays tracked. */
    fun clearTrackState() {
        // In TrackingUser or Measurement, the tracked member is kept.
        if (trackingMode == TrackingMode.FreeNav) trackedMemberId = ""
    }

    fun refreshMapOverlays() {
        if (isViewReady()) binding.mapView.invalidate()
    }

    fun refreshMapState() {
        updateCoordinateDisplay()
        refreshMapOverlays()
    }

    /** The screen-on refresh re-arms the map refresh (MapFragmentAction 5) for pollIntervalMs from now. */
    fun refreshPollInterval() {
        // Removing before posting keeps a single pending refresh.
        handler.removeCallbacks(pollRunnable)
        handler.postDelayed(pollRunnable, pollIntervalMs)
    }

    /** After the main user is loaded (MainUserInitializer): mode label, own marker, team members. */
    fun continueInitialization() {
        // Stops when the view is already gone, e.g. when the user load finishes after
        // onDestroyView.
        if (!isViewReady()) return
        applyMapMode()
        updatePositionMarkers()
        lifecycleScope.launch { refreshTeamOverlay() }
    }

    /** A run starts (the drawer's run cell): a new run trail, and the run panel with its timer and speed. */
    fun onRunStarted() {
        // The old run trail is removed and its counter reset, so drawRunTrail starts a fresh line
        // from the first point.
        trackPolyline?.let { binding.mapView.overlays.remove(it) }
        trackPolyline = null
        trackPointCount = 0
        restartJobs()
    }

    /** The run stops: the panel keeps its last values until MapFragmentAction 4 hides it. */
    fun onRunStopped() = cancelJobs()

    /** The tracks marked visible in the track manager, each a "TRACK_LINE_<id>" line in its colour. */
    fun drawTracks() {
        if (!isViewReady()) return
        lifecycleScope.launch {
            // Tracks and their points load on the IO dispatcher, and the view is checked again
            // after switching back.
            val tracks = withContext(Dispatchers.IO) { loadVisibleTracks().map { it to loadTrackPoints(it) } }
            if (!isViewReady()) return@launch
            // Previous TRACK_LINE_ lines are removed first, so hidden tracks disappear and visible
            // ones are not doubled.
            binding.mapView.overlays.removeAll { it is Polyline && it.id?.startsWith("TRACK_LINE_") == true }
            for ((track, points) in tracks) {
                val line = Polyline(binding.mapView)
                line.id = "TRACK_LINE_${track.id}"
                line.setPoints(points.map { GeoPoint(it.lat, it.lon) })
                line.outlinePaint.color = track.color
                line.outlinePaint.alpha = track.opacity.toInt() and 0xFF  // the dialog's 20-100% as 51-255; an import's -1 is opaque
                line.outlinePaint.strokeWidth = track.thickness * resources.displayMetrics.density
                // Dash lengths scale with the stroke: thickness 3 at density 2 gives w = 6, so
                // dashed is 24 on and 12 off, and dotted is 6 on and 12 off.
                val w = line.outlinePaint.strokeWidth
                line.outlinePaint.pathEffect = when (track.lineStyle) {
                    "dashed" -> DashPathEffect(floatArrayOf(4 * w, 2 * w), 0f)
                    "dotted" -> DashPathEffect(floatArrayOf(w, 2 * w), 0f)
                    else -> null
                }
                binding.mapView.overlays.add(line)
            }
            binding.mapView.invalidate()
        }
    }

    /** The POI dialog's create button: PoiDialogConfirmListener checks the selected tab's fields and saves. */
    fun createPoiFromDialog(
        selectedTab: String, nameInput: EditText, radiusInput: EditText, groupSpinner: Spinner, core: PozCore,
        dialog: AlertDialog, sharedNameInput: EditText, sharedRadiusInput: EditText, teamSpinner: Spinner,
        teams: List<TeamInfo>, collectionSpinner: Spinner
    ) {
        // The tab and team list go into Ref holders because the listener takes them that way;
        // onClick then runs the checks at once.
        val tab = Ref.ObjectRef<String>().apply { element = selectedTab }
        val teamList = Ref.ObjectRef<List<TeamInfo>>().apply { element = teams }
        PoiDialogConfirmListener(tab, nameInput, radiusInput, this, groupSpinner, core, dialog, sharedNameInput, sharedRadiusInput, teamSpinner, teamList, collectionSpinner)
            .onClick(nameInput)
    }

    /** A new private collection from the POI dialog, then selected in its group spinner. */
    fun onPrivateGroupButtonClicked(groupSpinner: Spinner) {
        // A private collection has no team id; ResultDispatcher 2 receives the string that
        // CreateCollectionListener passes on creation.
        showCreateCollectionDialog(true, null, ResultDispatcher(this, 2, groupSpinner))
    }

    /** A new shared collection of the team selected in the POI dialog (DialogClickListener 0). */
    fun onSharedGroupButtonClicked(teamSpinner: Spinner, groupSpinner: Spinner, teams: List<TeamInfo>) {
        val teamList = Ref.ObjectRef<List<TeamInfo>>().apply { element = teams }
        // Runs DialogClickListener's click directly, with the team list in a Ref holder.
        DialogClickListener(teamSpinner, groupSpinner, this, teamList).onClick(teamSpinner)
    }

    /** The new-collection dialog: a name, then CreateCollectionListener creates it and calls [onCreated]. */
    fun showCreateCollectionDialog(isPrivate: Boolean, teamSecId: String?, onCreated: (String) -> Unit) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_name_input, null)
        val dialog = MaterialAlertDialogBuilder(requireContext()).setView(view).setCancelable(true).create()
        view.findViewById<Button>(R.id.cancel_button).setOnClickListener { dialog.dismiss() }
        // Save goes through CreateCollectionListener, which reads the name field and calls
        // onCreated; cancel only dismisses.
        view.findViewById<Button>(R.id.save_button).setOnClickListener(
            CreateCollectionListener(view.findViewById(R.id.name_input), this, isPrivate, onCreated, dialog, teamSecId)
        )
        dialog.show()
    }

    /**
     * Alias of showCreateCollectionDialog with the same arguments.
     */
    fun showCollectionDialog(isPrivate: Boolean, teamSecId: String?, onCreated: (String) -> Unit) =
        showCreateCollectionDialog(isPrivate, teamSecId, onCreated)

    // Other names the map's code calls the members above by.
    val envData: SecureKeyStore get() = _envData
    val _deviceSettingsStorage: DeviceSettingsStorage get() = exportStore!!
    fun pozCore() = getCurrentPozCore()
    fun currentPozCore() = getCurrentPozCore()
    fun latestCore() = getCurrentPozCore()
    fun currentPoz() = getCurrentPozCore()
    fun currentTrackingKey() = findMainUserMemberId()
    fun currentDeviceId() = findMainUserMemberId()
    fun buildDeviceDetails() = loadDeviceDetails()
    /**
     * These two only zoom; they do not change trackingMode.
     */
    fun followCurrentUser() = zoomIn()
    fun stopFollowing() = zoomOut()
    fun showError(message: String) = showErrorSnackbar(message)
    fun onUserInteraction(source: String) = wakeHideButton(source)
    fun updateTrail(points: List<PozCore>) = drawRunTrail(points)
    suspend fun fetchTeams() = fetchMainDeviceTeams()
    suspend fun loadPoiGroups() = loadPois()
    /**
     * MainUserInitializer's body is invoked directly through invokeSuspend inside this suspend
     * call.
     */
    suspend fun initializeMainUser(context: Context) = MainUserInitializer(this, null).invokeSuspend(Unit)
    suspend fun loadPois(context: Context) = poiLoadCoroutine()
    suspend fun loadLocHistory(context: Context) = loadLocHistoryCoroutine()
    suspend fun loadStartupHistory(context: Context) = loadLocHistoryCoroutine()
    suspend fun flagHideBtnTimer() = hideButtonTimeoutCoroutine()
    /**
     * coroutineScope lets runElapsedTimer and runSpeedUpdates launch children, and cancelling
     * loadJob or fallbackTileSource cancels those children too.
     */
    suspend fun elapsedTimer() = coroutineScope { runElapsedTimer(this) }
    suspend fun speedUpdate() = coroutineScope { runSpeedUpdates(this) }
}

// The model's getter names as the map's code calls them.
private fun PozCore.getLatitude() = latitude
private fun PozCore.getLongitude() = longitude
private fun PozCore.getAccuracy() = accuracy
private fun PozCore.getTimestamp() = timestamp
private fun PozCore.getBatteryLevel() = batteryLevel
private fun User.getDisplayName() = displayName
private fun DeviceDetails.getDisplayName() = displayName
private fun DeviceDetails.getTicker() = ticker
private fun DeviceDetails.getColor() = color
private fun LocHistory.getTrackPositions() = trackPositions
private fun TeamDeviceCore.getDeviceSecId() = deviceSecId
private fun MapServer.getId() = id
private fun MapServer.getName() = name
private fun MapServer.getMinZoom() = minZoom
private fun MapServer.getMaxZoom() = maxZoom
private fun MapServer.getTileSize() = tileSize
private fun MapServer.getBaseUrls() = baseUrls
private fun MapServer.getAvailableStyles() = availableStyles
private fun MapServer.getAttribution() = attribution
private fun MapServer.getAuth() = auth
private fun MapServerAuth.getLocation() = location
private fun MapServerAuth.getKeyName() = keyName
private fun MapServerAuth.getKeyValue() = keyValue
/**
 * Instance-style call forwarded to the static BearingCalculator.calculateBearing.
 */
private fun BearingCalculator.calculateBearing(pozLine: List<PozCore>?) = BearingCalculator.calculateBearing(pozLine)
private fun View.findFirstTextView() = MapFragment.findTextView(this)
/**
 * The cast to SecureKeyStore throws ClassCastException for any other DeviceStore. getInt2 takes
 * the default before the key while getBoolean2 takes the key first, and these wrappers present
 * both in key-first order.
 */
private fun DeviceStore.getInt(key: String, defaultValue: Int) = (this as SecureKeyStore).getInt2(defaultValue, key)
private fun DeviceStore.getBoolean(key: String, defaultValue: Boolean) = (this as SecureKeyStore).getBoolean2(key, defaultValue)
/**
 * Wraps the store in a new AppSettings on every access.
 */
private val DeviceStore.prefs: AppSettings.Prefs get() = AppSettings(this).prefs
private val ClusterInput.screenPoint: ScreenPoint get() = screenPos
