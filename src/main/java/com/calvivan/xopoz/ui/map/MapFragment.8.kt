package com.calvivan.xopoz.ui.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import androidx.fragment.app.Fragment
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.LocHistory
import com.calvivan.xopoz.model.MapAuthLocation
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.User
import java.net.URLEncoder
import logging.AppLogger
import app.map.team.AppUtils
import app.map.team.BubbleInfoWindow2
import app.map.team.CompassTiltListener
import maptools.ControlsOverlay
import app.map.team.DistanceOverlay
import app.map.team.GradientOverlay
import app.map.team.HeadingLineOverlay
import app.map.team.HitRadiusMarker
import maptools.MarkerStyle
import app.map.team.ScaleOverlay
import app.map.team.ThrottledTileSource
import app.map.team.TrackingMode
import movement.MovementEngine
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay
import app.storage.AppSettings
import app.storage.StorageHub
import app.storage.SyncRepository
import util.ToastHelper
import app.ui.binding.MapBinding

@Suppress("unused", "UNUSED_PARAMETER", "SENSELESS_COMPARISON")
class MapFragment : Fragment() {
    var binding: MapBinding? = null
    lateinit var _settingsStorage: AppSettings
    var currentUser: User? = null
    var deviceDetails: DeviceDetails? = null

    lateinit var dataStore: SyncRepository

    // Cache for last loaded history
    var cachedHistory: LocHistory? = null

    // Sensor manager for compass/tilt detection
    var compassSensor: CompassTiltListener? = null
    var headingLine: HeadingLineOverlay? = null

    lateinit var _storageHub: StorageHub
    lateinit var _movementEngine: MovementEngine
    lateinit var _orbitronTypeface: Typeface

    var deviceSecId: String? = null

    // Header key this fragment added to the osmdroid request properties for tile auth
    var authHeaderKey: String? = null

    var distanceOverlay: DistanceOverlay? = null
    var gradientOverlay: GradientOverlay? = null
    var trackingMode: TrackingMode? = null
    var trackedMemberId: String? = null
    var mapReady = false
    var pendingCenter = false
    var lastZoomLevel = 0.0
    var teamMarkers: ArrayList<Any>? = null

    fun centerOnCurrentLocation2() {
        val logger = AppLogger.logger
        logger.debug("centerOnCurrentLocation()")
        val poz = currentPoz()

        if (poz == null) {
            ToastHelper.show(this, "Location not available", 0)
            return
        }

        val currentLat = poz.getLatitude()
        val currentLng = poz.getLongitude()

        // Enable following user mode
        trackingMode = TrackingMode.TrackingUser
        // An empty id is stored when the current device id is unknown.
        trackedMemberId = currentDeviceId() ?: ""
        updateMapModeIndicator()

        // Posted so the icon update runs after the current work on the UI thread.
        binding!!.mapContainer.post { updateMapButtonIcon() }

        val currentZoom = binding!!.map.getZoomLevelDouble()
        // Below zoom 6 the map jumps to street level (16); otherwise the user's zoom is kept.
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
            // Overlays are only touched once the fragment is visible. Calls made before that are
            // dropped, not queued.
            AppLogger.logger.warn("clearMarkersAndAddNew: skipped - fragment not isVisible yet (window-attach race)")
            return
        }
        // Prevent duplication: Clear user marker before adding new one
        val userName = currentUser?.getDisplayName()
        val device = deviceDetails
        // Nullable names are concatenated as the text "null", so the key stays a string even
        // before user or device is loaded.
        val userKey = userName + "-" + device?.getDisplayName()

        val beforeCount = binding!!.map.getOverlays().size
        var userMarkerRemoved = 0
        var overlaysPreserved = 0
        // Only the local user's own marker (matched by title key) and the preserved kinds below
        // survive this check. Every other overlay, team markers and polygons included, is removed.
        binding!!.map.getOverlays().removeAll { overlay -> // Remove the local user's marker, preserve other layers
            // Remove user marker
            if (overlay is HitRadiusMarker && overlay.getId() == userKey) {
                userMarkerRemoved++
                true
            } else {
                // Preserve: POI, trails, compass, rotation, copyright and the app's map overlays
                if (overlay is Marker && (overlay.id?.startsWith("POI_") == true ||
                            overlay.id?.startsWith("POI_GROUP_") == true)
                ) {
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

                // Everything else, including team member markers, is removed
                true
            }
        }

        val afterCount = binding!!.map.getOverlays().size
        val logger = AppLogger.logger
        logger.info("clearMarkersAndAddNew: before=$beforeCount, after=$afterCount, removed=$userMarkerRemoved user markers, preserved $overlaysPreserved position markers")

        // Calculate movement state and bearing from cached history (track points)
        val lastHistory = cachedHistory
        // Bearing is computed only while moving. A stationary marker is always drawn with bearing
        // 0.
        val isMoving = _movementEngine.isMoving(lastHistory?.getTrackPositions())
        val bearing =
            if (isMoving) _movementEngine.calculateBearing(cachedHistory?.getTrackPositions()) else 0f

        val startPoint = GeoPoint(startlat, startlng)
        // Create user marker with enhanced hit detection
        val userMarker = HitRadiusMarker(binding!!.map).apply {
            hitRadius = 100
            position = GeoPoint(startlat, startlng)
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            // Unlike userKey above, this throws if currentUser or deviceDetails is still null.
            title = currentUser!!.getDisplayName() + "-" + deviceDetails!!.getDisplayName()

            // Get battery and timestamp for snippet
            val poz = currentPoz()
            // With no current position, the snippet shows 0% battery and the timestamp shows
            // "N/A".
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
            icon = AppUtils.createInitialsDrawable(style,
                ticker = deviceDetails!!.getTicker(),
                color = deviceDetails!!.getColor(), isOldPosition = isOnline,
                bearing = bearing,
                resources = resources,
                orbitronFont = _orbitronTypeface,
                isLocalUser = true)

            // Info window with selectable coordinates
            infoWindow = BubbleInfoWindow2(backgroundColor = deviceDetails!!.getColor(), mapView = binding!!.map)
        }

        // Add marker to map
        binding!!.map.getOverlays().add(userMarker)

        try {
            // Remove any existing accuracy circles for main user to prevent duplicates
            binding!!.map.getOverlays().filterIsInstance<Polygon>().filter {
                it.id == "main_user_accuracy_circle"
            }.also { binding!!.map.getOverlays().removeAll(it) }

            // Add accuracy circle for main user
            val poz = currentPoz()
            // The circle is drawn only when reported accuracy is worse than 40 m.
            if (poz != null && poz.getAccuracy() > 40f) {
                val mainDevice = deviceDetails
                    ?: throw IllegalStateException("Accuracy circle draw requested before main device loaded")
                // Use member color (RGB only) for circle
                val baseColor = mainDevice.getColor() and 0xFFFFFF

                // 3 dp converted to pixels, so the stroke looks the same on every screen density.
                val strokeWidth = resources.displayMetrics.density * 3f

                val circle = Polygon(binding!!.map).apply {
                    id = "main_user_accuracy_circle"
                    // 0x80 is 128/255 (about 50%) and 0xDD is 221/255 (about 87%).
                    fillPaint.color = baseColor or 0x80_000000.toInt() // 50% opacity fill
                    outlinePaint.color = baseColor or 0xDD_000000.toInt() // 87% opacity stroke
                    outlinePaint.strokeWidth = strokeWidth

                    // Generate circle points
                    val points = ArrayList<GeoPoint>()
                    val accuracy = poz.getAccuracy().toDouble()
                    val latVal = startlat
                    val lngVal = startlng

                    // Ten points 36° apart approximate the circle. 111320 m is about one degree of
                    // latitude, and longitude degrees shrink by cos(lat). For example, accuracy
                    // 111.32 m gives dLat 0.001°, and at lat 60° (cos 0.5) dLng is 0.002°. Near
                    // the poles cos approaches 0 and dLng grows without bound.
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

                // Index 0 is drawn first, so the circle sits under the marker and every other
                // overlay.
                binding!!.map.getOverlays().add(0, circle) // Add at bottom of layer stack
                AppLogger.logger.info("Added accuracy circle for main user: radius=${poz.getAccuracy()}m color=0x${Integer.toHexString(baseColor)}")
            }
        } catch (e: Exception) {
            // A failed circle is logged only; the marker added above stays on the map.
            AppLogger.logger.error("Failed to add accuracy circle for main user", arrayOf<Any?>(), e)
        }

        // Update heading indicator with new position
        headingLine?.position = startPoint

        // Show the heading line if the device was already flat before a position was available
        if (compassSensor?.isFlat == true && headingLine?.isVisible != true) {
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
            // Collect first and remove afterwards, so the overlay list is not changed while it is
            // being iterated.
            val overlaysToRemove = binding!!.map.getOverlays().filter { overlay ->
                when {
                    // Remove POI markers
                    overlay is Marker && (overlay.id?.startsWith("POI_") == true ||
                            overlay.id?.startsWith("POI_GROUP_") == true) -> true
                    // Keep these
                    overlay == null -> false
                    // Must stay below the POI branch: `when` takes the first match, so moving this
                    // up would keep POI markers too.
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
            overlaysToRemove.forEach { overlay -> binding!!.map.getOverlays().remove(overlay) }

            AppLogger.logger.info("Cleared $removeCount POI markers and text overlays")

        } catch (e: Exception) {
            AppLogger.logger.error("Error clearing POI markers", arrayOf<Any?>(), e)
        }
    }

    fun createHeadingArrowDrawable(color: String): BitmapDrawable {
        val backgroundColor = 0xFF6C757D.toInt() // Gray stroke color
        val bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Gray stroke
        val backgroundPaint = android.graphics.Paint().apply {
            this.color = backgroundColor
            // 5% of 128 px gives a 6.4 px stroke. The bitmap size is fixed and does not depend on
            // density.
            strokeWidth = 128f * 0.05f
            style = android.graphics.Paint.Style.STROKE
            isAntiAlias = true
            strokeCap = android.graphics.Paint.Cap.ROUND
        }

        // Inner colored fill
        val innerPaint = android.graphics.Paint().apply {
            // parseColor throws IllegalArgumentException for strings it cannot parse.
            this.color = Color.parseColor(color)
            style = android.graphics.Paint.Style.FILL
            isAntiAlias = true
        }

        // The centre is at 64 px and the stem length is 38.4 px. The head is a one-sided triangle
        // through (64,0), (64,38.4) and (115.2,19.2).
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

        // Fins run from (48,112) and (80,112) to the tail at (64,128).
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
        val servers = _storageHub.serverStore.getServers()
        if (servers.isEmpty()) throw IllegalStateException("Map configuration failure: no map servers available (default_map_servers.json not loaded)")
        val selectedServerId = _settingsStorage.getSelectedMapServerId()
        // An unknown or stale stored server id falls back to the first server instead of failing;
        // only an empty list throws.
        val server = servers.firstOrNull { it.getId() == selectedServerId } ?: servers.first().also {
            AppLogger.logger.warn("Selected server '$selectedServerId' not found, falling back to first available: ${it.getId()}")
        }
        if (server.getAvailableStyles().isEmpty()) throw IllegalStateException("Map configuration failure: server '${server.getId()}' has no available styles")
        val selectedStyle = _settingsStorage.getSelectedMapStyle()
        // The same fallback applies to style: a style the chosen server does not list is replaced
        // by its first style.
        val style = if (selectedStyle in server.getAvailableStyles()) selectedStyle else server.getAvailableStyles().first().also {
            AppLogger.logger.warn("Stored style '$selectedStyle' not in server '${server.getId()}' availableStyles, falling back to: $it")
        }

        binding!!.attributionText.text = server.getAttribution()

        // Every base URL gets the resolved style in place of "{style}"; sourceId becomes "<server
        // name>#<style>".
        val tileUrls = server.getBaseUrls().map { it.replace("{style}", style) }
        val sourceId = "${server.getName()}#$style"

        // Enforce zoom range [4..19]
        var minZoom = server.getMinZoom()
        // Each bound is clamped on its own to the range 4..19. A server minimum of 2 becomes 4,
        // and a maximum of 22 becomes 19.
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
        // Configuration is a process-wide singleton, so the header this fragment added for the
        // previous server is removed first; otherwise it would still be sent with tiles from the
        // newly selected server.
        authHeaderKey?.let { headers.remove(it) }
        authHeaderKey = null

        // 2) Setup header auth based on server config
        if (auth != null && auth.getLocation() == MapAuthLocation.HEADER) {
            // These request properties go out with every osmdroid tile request, so the key name is
            // kept in authHeaderKey so the next call can remove it.
            headers.put(auth.getKeyName(), auth.getKeyValue())
            authHeaderKey = auth.getKeyName()
        }

        // URL auth is passed to the tile source as a query parameter
        val urlAuth = server.getAuth()
        // Name and value are URL-encoded and joined as "name=value" for the tile source to append.
        val sourceAuth = if (urlAuth != null && urlAuth.getLocation() == MapAuthLocation.URL) {
            "${URLEncoder.encode(urlAuth.getKeyName(), "UTF-8")}=${URLEncoder.encode(urlAuth.getKeyValue(), "UTF-8")}"
        } else {
            null
        }

        // Determine extension based on URL template or default
        val firstUrlTemplate = tileUrls.firstOrNull() ?: ""
        // Query strings are dropped before looking for an extension. For example,
        // "{z}/{x}/{y}.png?key=a" gives ".png", while a last segment without a dot, or an empty
        // URL list, gives "".
        val queryIndex = firstUrlTemplate.indexOf('?')
        val urlWithoutQuery = if (queryIndex != -1) firstUrlTemplate.substring(0, queryIndex) else firstUrlTemplate
        val lastSegment = urlWithoutQuery.substringAfterLast('/', urlWithoutQuery)
        val aExtension = if (lastSegment.contains('.')) ".".plus(lastSegment.substringAfterLast('.', lastSegment)) else ""

        return ThrottledTileSource(
            name = sourceId,
            urlBases = tileUrls.toTypedArray(),
            minZoom = minZoom,
            maxZoom = maxZoom,
            tileExtension = aExtension,
            authParam = sourceAuth,
            mapFragment = this@MapFragment,
            tileSizeAtZoom1 = server.getTileSize().toInt()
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
        // Every local entry is kept, duplicates included. When deviceSecId is null, entries whose
        // own id is null also count as local.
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
        // Local entries come first, then one winner per deviceSecId in order of first appearance,
        // since groupBy keeps insertion order.
        return ArrayList(localEntries + winners)
    }

    companion object {
        /**
         * Shared by every MapFragment instance in the process and kept across fragment recreation.
         */
        var lastLocHistory: LocHistory? = null
    }
}
