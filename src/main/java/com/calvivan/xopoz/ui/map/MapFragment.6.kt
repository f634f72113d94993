package com.calvivan.xopoz.ui.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import androidx.fragment.app.Fragment
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.LocHistory
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.User
import app.constraints.EventBroadcastReceiver
import app.ui.binding.MapBinding
import app.export.VisibilityManager
import kotlin.jvm.internal.Ref
import app.location.BearingCalculator
import logging.AppLogger
import app.map.team.AppUtils
import app.map.team.BubbleInfoWindow
import app.map.team.ClusterInput
import app.map.team.ClusterResult
import app.map.team.DeviceMarkerClickListener
import app.map.team.HeadingLineOverlay
import app.map.team.MapFragmentAction
import markers.MarkerStyle
import app.map.team.OverlayFilter
import app.map.team.ScreenPoint
import app.map.team.TeamCluster
import app.map.team.TrackingMode
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import app.storage.TeamCache
import app.storage.SyncRepository

class MapFragment : Fragment() {

    // View state
    private var _binding: MapBinding? = null
    private val binding get() = _binding!!

    private lateinit var _movementEngine: BearingCalculator
    private lateinit var _orbitronTypeface: Typeface

    private var headingLine: HeadingLineOverlay? = null

    private val clusterState: MapFragmentAction
    private val iconFactory: EventBroadcastReceiver
    private val iconCache: HashMap<Any, Any?> = hashMapOf()
    private lateinit var _teamInfoCache: TeamCache
    private var dataStore: SyncRepository? = null
    private var vizStorage: VisibilityManager? = null

    // Current authenticated user info
    private var deviceDetails: DeviceDetails? = null
    private var currentUser: User? = null
    private var deviceSecId: String? = null
    private var sharedDeviceList: ArrayList<TeamDeviceCore>? = null

    // Tracking mode state
    private var trackingMode: TrackingMode = TrackingMode.FreeRoam
    private var trackedMemberId: String? = null

    private val refreshIntervalMs: Long

    companion object {
        var defaultZoom: Double = 15.0
        var lastLocHistory: LocHistory? = null
    }

    private fun refreshTeamMarkers(combinedList: MutableList<TeamDeviceCore>) {
        // The list is deduplicated before the synthetic entries go in, so the entries added below
        // are never collapsed by that step. This local hides the field of the same name.
        var sharedDeviceList = dedupSharedDevicesByMostRecent(combinedList)

        // Inject a synthetic entry for this device into each of the user's teams
        // before clustering runs.
        val mainPos = deviceDetails
        val mainUser = currentUser
        val syntheticLatLon = latestCore()

        // All four values must be present to build a synthetic entry. If any is null, nothing is
        // injected and only the log line records why.
        if (mainPos != null && mainUser != null && syntheticLatLon != null && deviceSecId != null) {
            val teams = _teamInfoCache.loadTeams() ?: emptyList()
            if (teams.isNotEmpty()) {
                // Clone the list so we can inject without affecting the original
                sharedDeviceList = ArrayList(sharedDeviceList)

                // One entry is added per team, each carrying that team's secId. This lets the
                // device join clusters in every team it belongs to.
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
        var deviceuser = "${user?.displayName}-${deviceDetails?.displayName}"
        var devicesRemoved = Ref.IntRef()
        var positionsPreserved = Ref.IntRef()
        // The two counters are read after removeAll, so the filter writes its tallies into them
        // while it runs.
        binding.map.overlays.removeAll(OverlayFilter(deviceuser, devicesRemoved, positionsPreserved, 1))
        val afterCount = binding.map.overlays.size
        AppLogger.logger.info("updateTeamDeviceMarkers: before=$beforeCount, after=$afterCount, removed=${devicesRemoved.element} device markers, preserved ${positionsPreserved.element} position markers")


        // ── Cluster computation for group markers ─────────────────────────
        // Build ClusterInput entries for every device that has a position.
        // Devices closer than 48dp on screen are grouped together.
        val clusterInputs = sharedDeviceList.mapNotNull { d ->
            val p = d.latestPosition ?: return@mapNotNull null
            val gm = GeoPoint(p.latitude, p.longitude)
            val sp = Point()
            binding.map.projection.toPixels(gm, sp)
            ClusterInput(d, ScreenPoint(sp.x, sp.y))
        }
        // 48dp is converted to pixels for this screen. At density 2.0 the radius is 96px.
        val clusterRadiusPx = 48f * resources.displayMetrics.density
        val clusterResults = ArrayList<ClusterResult>()
        AppLogger.logger.info("computeClusters: ${clusterInputs.size} devices, radiusPx=%.1f", clusterRadiusPx)

        // Devices are clustered per team: a device joins a group when it lies
        // within the radius of any device already in it, until the group stops growing.
        val devicesByTeam = clusterInputs.groupBy { it.device.teamSecId }
        // Clustering is transitive. If A is near B and B is near C, then A, B and C form one group
        // even when A and C are up to twice the radius apart. Devices from different teams never
        // merge. Each pass rescans every unassigned device against every member, so cost grows
        // roughly with the cube of the team size.
        for ((teamSecId, deviceInputs) in devicesByTeam) {
            val assigned = BooleanArray(deviceInputs.size)
            // This marks where this team's results start, so the subList below counts only this
            // team.
            val firstResultIndex = clusterResults.size
            for (i in deviceInputs.indices) {
                if (assigned[i]) continue
                val memberIndices = arrayListOf(i)
                assigned[i] = true
                var grew = true
                while (grew) {
                    grew = false
                    for (j in deviceInputs.indices) {
                        if (assigned[j]) continue
                        val isNear = memberIndices.any { m ->
                            val a = deviceInputs[m].screenPoint
                            val b = deviceInputs[j].screenPoint
                            // The comparison is strict, so two devices exactly one radius apart
                            // stay separate.
                            Math.hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble()) < clusterRadiusPx
                        }
                        if (isNear) {
                            memberIndices.add(j)
                            assigned[j] = true
                            grew = true
                        }
                    }
                }
                if (memberIndices.size == 1) {
                    clusterResults.add(ClusterResult(device = deviceInputs[i].device))
                } else {
                    val devices = memberIndices.mapTo(ArrayList<TeamDeviceCore>(memberIndices.size)) { deviceInputs[it].device }
                    // The centroid is the integer mean of member pixel positions, truncated. For
                    // example, x values 10 and 13 give 11.
                    val centroidX = memberIndices.sumOf { deviceInputs[it].screenPoint.x } / memberIndices.size
                    val centroidY = memberIndices.sumOf { deviceInputs[it].screenPoint.y } / memberIndices.size
                    clusterResults.add(ClusterResult(cluster = TeamCluster(teamSecId, devices, ScreenPoint(centroidX, centroidY))))
                }
            }

            // Per-team breakdown of singles and clusters
            val teamResults = clusterResults.subList(firstResultIndex, clusterResults.size)
            val singlesCount = teamResults.count { it.device != null }
            val clusterCount = teamResults.size - singlesCount
            AppLogger.logger.info(
                "Team %s: %d devices -> %d singles, %d clusters",
                teamSecId.take(10), deviceInputs.size, singlesCount, clusterCount
            )
        }
        // Pre-compute team name and color for fast lookup when building marker sprites.
        val teamInfos = _teamInfoCache.loadTeams()
        val teamNameMap = teamInfos?.associate { it.secId to it.teamName } ?: emptyMap()
        val teamColorMap = teamInfos?.associate { it.secId to it.color } ?: emptyMap()

        // ── Draw each cluster result independently ────────────────────────
        for (clusterResult in clusterResults) {
            // A single device gets its own marker; otherwise draw a cluster marker.
            if (clusterResult.device != null) {
                val d = clusterResult.device!!

                // Skip the marker for the logged-in device.
                if (d.deviceSecId == deviceSecId) continue

                val coreList = d.pozCores
                val isMoving = _movementEngine.isMoving(coreList)
                // A stationary device always gets bearing 0.
                val bearing = if (isMoving) _movementEngine.calculateBearing(coreList) else 0f
                val pos = d.latestPosition
                val marker = (if (pos == null) {
                    AppLogger.logger.warn("Team device ${d.ownerDisplayName}-${d.displayName}: No GPS positions available, skipping marker")
                    null
                } else {
                    val geoPos = GeoPoint(pos.latitude, pos.longitude)
                    val lastMoved = pos.timestamp?.toSmartTimestamp() ?: "N/A"
                    val marker = Marker(binding.map)
                    marker.position = geoPos
                    marker.title = "${d.ownerDisplayName}-${d.displayName}"
                    // The battery level is truncated toward zero, so 87.9 shows as 87%.
                    marker.snippet = "Battery: ${pos.batteryLevel.toInt()}%"
                    marker.subDescription = lastMoved

                    val isOnline = d.isOnline

                    // Diagnostic: movement, bearing and how much history backed it
                    AppLogger.logger.info(
                        "Team device [${d.ownerDisplayName}-${d.displayName}] deviceId=[${d.deviceSecId}]: isMoving=$isMoving, isOnline=$isOnline, bearing=$bearing (${coreList.size} positions in history)"
                    )

                    val style = if (isMoving) MarkerStyle.DYNAMIC else MarkerStyle.STATIC
                    val initials = d.ticker
                    val colorRgb = d.color
                    val icon = AppUtils.createInitialsDrawable(style, initials, colorRgb, isOnline, bearing, resources, _orbitronTypeface, true)
                    marker.icon = icon
                    // The icon is anchored at its centre so that it sits on the position rather
                    // than above it.
                    marker.setAnchor(0.5f, 0.5f)

                    marker.setOnMarkerClickListener(
                        DeviceMarkerClickListener(d, this,
                            geoPos)
                    )

                    // Auto-center map on tracked device if in TrackingUser mode
                    if (trackingMode == TrackingMode.TrackingUser && trackedMemberId == d.memberId) {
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
                val teamSecId = cluster.teamSecId

                // Look up team name from the pre-built map
                val teamName = teamNameMap[teamSecId] ?: continue

                // Look up team color from the pre-built map
                val teamColor = teamColorMap[teamSecId] ?: continue
                // Create cluster marker with team name and count
                val count = cluster.devices.size

                // Build rounded rectangle with gradient background
                val textSize = 12f * resources.displayMetrics.density
                val countTextSize = 14f * resources.displayMetrics.density
                val padding = (8f * resources.displayMetrics.density).toInt()
                val cornerRadius = 8f * resources.displayMetrics.density

                // Contrast-safe text color over the team-color gradient (luma
                // >= 0.5 -> black, else white) so it stays legible on every
                // team color.
                val luma = (Color.blue(teamColor) * 0.114 + (Color.green(teamColor) * 0.587 + Color.red(teamColor) * 0.299)) / 255.0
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
                val bgWidth = (maxTextWidth + 2 * padding).toInt()
                val teamNameHeight = textSize
                val countHeight = countTextSize
                // The height holds two text lines plus three paddings: top, between the lines, and
                // bottom. At density 2.0 that is 24 + 28 + 3×16 = 100px. The width is the wider
                // text plus 32px.
                val bgHeight = (teamNameHeight + countHeight + 3 * padding).toInt()

                // Create bitmap for rounded rectangle
                val bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                // Create gradient paint from dark to light based on team color
                val darkerColor = AppUtils.darkenColor(teamColor, 0.3f)
                val lighterColor = AppUtils.lightenColor(teamColor, 0.3f)

                val gradientPaint = Paint().apply {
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
                    strokeWidth = 2f * resources.displayMetrics.density
                    isAntiAlias = true
                }
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint)

                // Draw team name (top) and count (bottom)
                val teamNameY = padding.toFloat() + textSize
                val countY = teamNameY + padding + countHeight

                canvas.drawText(teamName, bgWidth / 2f, teamNameY, textPaint)
                canvas.drawText(count.toString(), bgWidth / 2f, countY, countTextPaint)

                val markerIcon = BitmapDrawable(resources, bitmap)

                // Compute centroid position in map coordinates
                val centroidGeoPoint = binding.map.projection.fromPixels(
                    cluster.centroid.x, cluster.centroid.y
                ) as GeoPoint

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
                clusterMarker.subDescription = deviceNames

                // Set bubbly info window for cluster marker.
                clusterMarker.infoWindow = BubbleInfoWindow(teamColor, binding.map)

                binding.map.overlays.add(clusterMarker)
            }
        }

    }

}
