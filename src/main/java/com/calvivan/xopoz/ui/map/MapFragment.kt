package com.calvivan.xopoz.ui.map

import android.database.sqlite.SQLiteDatabase
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.constraints.EventBroadcastReceiver
import app.export.VisibilityManager
import app.map.team.CompassTiltListener
import app.map.team.CrosshairOverlay
import app.map.team.DistanceOverlay
import app.map.team.GradientOverlay
import app.map.team.HeadingLineOverlay
import maps.LocationState
import app.map.team.MapFragmentAction
import app.map.team.ScaleOverlay
import app.map.team.TrackingMode
import app.map.team.TrailRenderer
import app.map.team.MbTilesMetadata
import location.LocationHelper
import app.storage.AppSettings
import settings.UserPreferences
import storage.DatabaseHolder
import app.storage.DeviceSettingsStorage
import app.storage.PoiRepository
import app.storage.StorageHub
import app.storage.TeamCache
import app.storage.SyncRepository
import app.ui.binding.MapBinding
import api.ApiFailure
import api.ApiResult
import api.ApiService
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.LocHistory
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.User
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Polyline
import overlay.LocationOverlay
import v3.s0_2
import app.map.team.PeriodicMapUpdater as PeriodicUpdater

class MapFragment : Fragment() {

    /** Instance tag built from the identity hash code. */
    private val id = "0x" + System.identityHashCode(this).toString(16)

    private val locationHelper = LocationHelper(28)
    private var gpsStatus = LocationState.UNDEF
    /**
     * These fields live in the companion, so they outlive this fragment instance and are shared by
     * all of them.
     */
    companion object {
        var savedCenter: GeoPoint? = null
        var savedZoom = 15.0
        var hasSavedState = false
        var savedItems: ArrayList<Any>? = null
        var savedHistory: LocHistory? = null
        var savedTrackingMode: TrackingMode = TrackingMode.TrackingUser
        var savedMemberId = ""

        /** Depth-first search for the first TextView in a view hierarchy. */
        fun findTextView(view: View): TextView? {
            // Pre-order search: the view itself is returned before any child is checked, and the
            // first match in child order wins.
            if (view is TextView) {
                return view
            }
            if (view is ViewGroup) {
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
        fun readMbTilesMetadata(file: File): MbTilesMetadata {
            return try {
                SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    val metadata = LinkedHashMap<String, String>()
                    db.rawQuery("SELECT name, value FROM metadata", null).use { cursor ->
                        while (cursor.moveToNext()) {
                            val key = cursor.getString(0)
                            val value = cursor.getString(1)
                            // A repeated name keeps the value from the last row.
                            metadata[key] = value
                            O3.c_2.a.a("MBTiles metadata: $key = $value")
                        }
                    }
                    val name = metadata["name"] ?: "Unknown"
                    // A missing or unrecognised format falls back to ".png".
                    val format = when (metadata["format"]) {
                        "jpg", "jpeg" -> ".jpg"
                        "webp" -> ".webp"
                        "pbf" -> ".pbf"
                        else -> ".png"
                    }
                    val minZoom = metadata["minzoom"]?.toIntOrNull() ?: 0
                    val maxZoom = metadata["maxzoom"]?.toIntOrNull() ?: 18
                    val bounds = metadata["bounds"] ?: ""
                    var centerLat = 0.0
                    var centerLon = 0.0
                    if (bounds.isNotEmpty()) {
                        try {
                            // bounds are "west,south,east,north"
                            val parts = bounds.split(",")
                            if (parts.size == 4) {
                                val west = parts[0].toDouble()
                                val south = parts[1].toDouble()
                                val east = parts[2].toDouble()
                                val north = parts[3].toDouble()
                                // Midpoint of the box; "-10,40,10,50" gives lon 0.0 and lat 45.0.
                                // Any parse failure or a count other than four leaves both at 0.0.
                                centerLon = (west + east) / 2
                                centerLat = (south + north) / 2
                            }
                        } catch (e: Exception) {
                            O3.c_2.a.h("Could not parse bounds: $bounds")
                        }
                    }
                    MbTilesMetadata(name, format, minZoom, maxZoom, centerLat, centerLon, bounds)
                }
            } catch (e: Exception) {
                O3.c_2.a.c("Error reading MBTiles metadata, using defaults", arrayOf<Any>(), e)
                MbTilesMetadata("Unknown", ".png", 0, 18, 0.0, 0.0, "")
            }
        }

        fun formatCoordinate(value: Double, isLat: Boolean): String {
            // Zero counts as positive, so the equator is "N" and the prime meridian "E".
            val dir = if (isLat) if (value >= 0) "N" else "S" else if (value >= 0) "E" else "W"
            val abs = Math.abs(value)
            val deg = abs.toInt()
            // Splits the fraction into minutes and seconds; 48.8584 gives 48°, 51.504' and then
            // 51' 30.24", so "Latitude=48°51'30.24\"N".
            val min = (abs - deg) * 60
            val m = min.toInt()
            val sec = (min - m) * 60
            val axis = if (isLat) "Latitude" else "Longitude"
            // Seconds are formatted with the default locale, so the decimal separator can differ
            // from the Locale.US values elsewhere in this object.
            return "$axis=${deg}°${m}'${"%.2f".format(sec)}\"$dir"
        }
        fun googleMapsLink(lat: Double, lon: Double): String {
            return "https://maps.google.com/?q=" +
                    "${"%.6f".format(Locale.US, lat)}," +
                    "${"%.6f".format(Locale.US, lon)}"
        }
        fun myLocationText(lat: Double, lon: Double): String {
            return "My location:\n" +
                    formatCoordinate(lat, true) + "\n" +
                    formatCoordinate(lon, false)
        }
        fun myLocationCoordinatesText(lat: Double, lon: Double): String {
            return "My location:\nLatitude=${"%.6f".format(Locale.US, lat)}\nLongitude=${"%.6f".format(Locale.US, lon)}"
        }
        fun xoposPozUrl(lat: Double, lon: Double): String {
            return "https://share.example/xopoz/poz?lat=" +
                    "${"%.6f".format(Locale.US, lat)}&lon=" +
                    "${"%.6f".format(Locale.US, lon)}"
        }
    }
    private var currentZoom = 15.0
    private var poiGroups: List<PoiGroup> = emptyList()
    private var trackingMode: TrackingMode = TrackingMode.TrackingUser
    private var pendingTrackingMode: TrackingMode = TrackingMode.TrackingUser
    private val pollIntervalMs = 6000L
    private var trackedMemberId: String = ""
    private var isRunning = true
    private val handler = Handler(Looper.getMainLooper())
    private val pollRunnable = MapFragmentAction(this, 5)
    private val iconFactory = EventBroadcastReceiver(4, this)
    private val iconFactoryHandle = Any()
    private val iconCache = HashMap<String, Any>()
    private var clientTeams: ArrayList<Any>? = null
    private val refreshIntervalMs = 60000L
    private val minZoom = 10
    private var maxZoom = 19.0

    private var compassView: CompassOverlay? = null
    private var keyctr: String? = null
    private var cachedHistory: LocHistory? = null
    private var fallbackTileSource: s0_2? = null
    private var loadJob: s0_2? = null
    private var refreshJob: s0_2? = null
    private var trailIndex = 0
    private var secId: String? = null
    private var orbitronTypeface: Typeface? = null
    private var gridOverlay: ScaleOverlay? = null
    private var trackOverlay: DistanceOverlay? = null
    private var markerOverlay:  CrosshairOverlay? = null
    private var markerOverlay2: GradientOverlay? = null
    private var blinkHandler: Handler? = null
    private var blinkRunnable: PeriodicUpdater? = null
    private var blinkActive = false
    private var compassSensor: CompassTiltListener? = null
    private var isLandscape = false
    private var currentSpeed = 0.0
    private var gridOverlayEnabled = false
    private var mainHandler: Handler? = null
    private var locationOverlay: LocationOverlay? = null
    private var _binding: MapBinding? = null
    private val binding get() = _binding!!
    private var isGpsReady = false
    private var initialized = false
    private var user: User? = null
    private var pendingAction: MapFragmentAction? = null
    private var trailPolyline: Polyline? = null
    private var headingLineOverlay: HeadingLineOverlay? = null
    private var trailRenderer: TrailRenderer? = null
    private var deviceDetails: DeviceDetails? = null
    private lateinit var database: XopozDatabase
    private lateinit var _apiXopoz: ApiService
    private lateinit var _vizStorage: VisibilityManager
    private lateinit var deviceSettingsStorage: DeviceSettingsStorage
    private lateinit var teamCache: TeamCache
    private lateinit var teamDeviceCache: SyncRepository
    private lateinit var poiRepository: PoiRepository
    private lateinit var storageHub: StorageHub
    private lateinit var databaseHolder: DatabaseHolder
    private lateinit var appSettings: AppSettings
    private lateinit var userPreferences: UserPreferences

    private suspend fun fetchMainDeviceTeams(): ApiResult {
        val result = _apiXopoz.fetchTeams()
        // A failure is logged here but still returned, so the caller must handle it too.
        if (result is ApiFailure) {
            O3.c_2.a.h("Failed to fetch teams for mainDevice : " + result.message)
        }
        return result
    }

    /** Appends the points not drawn yet to the run trail, creating the trail on first use. */
    private fun drawRunTrail(points: List<PozCore>) {
        // Returns before binding is read, since the binding getter throws when _binding is null.
        if (!isViewReady()) return
        var changed = false
        var polyline = trailPolyline
        if (polyline == null) {
            polyline = Polyline(binding.mapView)
            // red when no device colour is known
            polyline.outlinePaint.color = deviceDetails?.color ?: -65536
            // Width is 10 dp; at density 2.0 that is 20 px.
            polyline.outlinePaint.strokeWidth = resources.displayMetrics.density * 10.0f
            polyline.outlinePaint.strokeCap = Paint.Cap.ROUND
            polyline.outlinePaint.isAntiAlias = true
            polyline.infoWindow = null
            polyline.id = "RUN_TRAIL"
            trailPolyline = polyline
            // A new polyline starts empty, so the whole list must be replayed into it.
            trailIndex = 0
        }
        // Re-adds the trail if something has taken it off the map's overlays, even when no new
        // points arrived.
        if (!binding.mapView.overlays.contains(polyline)) {
            binding.mapView.overlays.add(polyline)
            changed = true
        }
        // trailIndex counts the points already on the polyline, so only the new tail is appended.
        // If the list shrinks, nothing is removed and the index stays put.
        if (points.size > trailIndex) {
            for (i in trailIndex until points.size) {
                polyline.addPoint(GeoPoint(points[i].latitude, points[i].longitude))
            }
            trailIndex = points.size
            changed = true
        }
        // Redraws only when the overlay list or the points actually changed.
        if (changed) {
            binding.mapView.invalidate()
        }
    }

    private fun formatDistance(meters: Double): String {
        // Metres are truncated, not rounded: 999.9 gives "999 m" and 1500.0 gives "1.50 km".
        if (meters < 1000.0) {
            return "${meters.toInt()} m"
        }
        return "%.2f km".format(Locale.US, meters / 1000.0)
    }

    private fun getFilePathFromUri(uri: Uri): String? {
        try {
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
            // Any scheme other than "content" or "file" yields null.
            O3.c_2.a.h("Unsupported URI scheme: " + uri.scheme)
            return null
        } catch (e: Exception) {
            O3.c_2.a.c("Error getting file path from URI: $uri", arrayOf<Any>(), e)
            return null
        }
    }

    /** Keeps only devices whose team and device are both marked visible. */
    private fun filterVisibleTeamDevices(devices: List<TeamDeviceCore>): List<TeamDeviceCore> {
        val visible = devices.filter { core ->
            val teamVisible = _vizStorage.isTeamVisible(core.teamSecId)
            val deviceVisible = _vizStorage.isDeviceVisible(core.teamSecId, core.deviceSecId)
            // A device is shown only when both its team and the device itself are visible. Each
            // device that is dropped is logged.
            val show = teamVisible && deviceVisible
            if (!show) {
                O3.c_2.a.a("Filtering out ${core.ownerTicker}-${core.ticker}: team visible=$teamVisible, device visible=$deviceVisible")
            }
            show
        }
        O3.c_2.a.a("Filtered team devices: ${devices.size} \u2192 ${visible.size} visible")
        return visible
    }

}
