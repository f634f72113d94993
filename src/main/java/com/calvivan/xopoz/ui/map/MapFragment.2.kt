package com.calvivan.xopoz.ui.map

import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.fragment.app.Fragment
import com.calvivan.xopoz.model.DeviceDetails
import app.constraints.EventBroadcastReceiver
import app.ui.binding.MapBinding
import evaluation.MapStateEvaluator
import java.io.File
import kotlin.math.max
import kotlin.math.min
import app.location.SecureKeyStore
import logging.AppLogger
import org.osmdroid.tileprovider.MapTileProviderArray
import org.osmdroid.tileprovider.modules.MBTilesFileArchive
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import shape.ExportFormatDialog
import app.storage.DeviceSettingsStorage
import app.map.team.CompassTiltListener
import app.map.team.HeadingLineOverlay
import team.LocationState
import app.map.team.MapFragmentAction
import app.map.team.ScaleOverlay
import app.map.team.TrackingMode
import v3.s0_2

class MapFragment
    : Fragment() {

    // GPS & map state / motion
    var currentSpeed = 0.0
    var gpsStatus: LocationState = LocationState.UNDEF
    lateinit var trackingMode: TrackingMode
    lateinit var clusterState: MapFragmentAction

    var binding: MapBinding? = null

    var headingLine: HeadingLineOverlay? = null
    var compassSensor: CompassTiltListener? = null
    lateinit var envData: SecureKeyStore
    lateinit var exportStore: DeviceSettingsStorage

    lateinit var locationOverlay: A0.x_2
    lateinit var locationHelper: ExportFormatDialog
    // Tile layers & grid
    lateinit var fallbackTileSource: s0_2
    val gridOverlay = ScaleOverlay()
    var gridOverlayEnabled: Boolean = false

    val iconFactory = EventBroadcastReceiver()
    val stateEvaluator = MapStateEvaluator()
    lateinit var authHeaderKey: String

    lateinit var tileSource: s0_2
    lateinit var deviceDetails: DeviceDetails

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    /**
     * Evaluates the current state and applies the matching UI.
     */
    fun applyMapState() {
        // envData is lateinit and binding is used with !!, so this must run only after envData is
        // assigned and while binding is set; otherwise it throws.
        val hasPermission = envData.hasLocationPermission()
        val hasLocation = pozCore() != null

        // Determine new state
        val newState = when {
            // A missing permission wins over a known location, so a cached fix never shows
            // MAP_READY while permission is denied.
            !hasPermission -> LocationState.PERMISSION_DENIED
            hasLocation -> LocationState.MAP_READY
            else -> LocationState.LOADING
        }
        val oldState = gpsStatus
        AppLogger.logger.info("MapFragmentState: $newState")

        // The UI is touched only when the state changes, so repeated calls with the same inputs do
        // nothing beyond the info log. gpsStatus starts as UNDEF, which the evaluation above never
        // yields, so the first call always applies a layout.
        if (newState != oldState) {
            AppLogger.logger.debug("MapFragmentState: $oldState → $newState (hasPermission=$hasPermission, hasLocation=$hasLocation)")
            gpsStatus = newState

            // Log and update UI based on new state
            when (newState) {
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
                // Listed only so the when stays exhaustive; the evaluation above never produces
                // UNDEF.
                LocationState.UNDEF -> {
                    // Shouldn’t happen
                    AppLogger.logger.warn("BUG: Evaluator returned UNDEF state")
                }
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every MapFragment instance.
         */
        var defaultZoom = 15.0

        fun setupOfflineMbtilesMap(f: MapFragment, mbtilesUrl: File) {
            try {
                AppLogger.logger.debug("Setting up offline map with MBTiles: ${mbtilesUrl.absolutePath}")
                val metadata = readMbtilesMetadata(mbtilesUrl)
                val center = metadata.centerLat
                val center1 = metadata.centerLon
                val minZoom = metadata.minZoom
                val maxZoom = metadata.maxZoom

                AppLogger.logger.debug("MBTiles metadata: $metadata")

                // Check if the file uses vector tiles (PBF format)
                val tileFormat = metadata.format
                // Returns before touching the map, so the current tile source and provider stay as
                // they were.
                if (tileFormat == ".pbf") {
                    // Vector tiles not supported - show error
                    f.showErrorSnackbar("Vector tiles (PBF format) are not supported. Please use raster MBTiles files with PNG or JPG tiles.")
                    return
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
                f.binding!!.w.invalidate()

                // Set center to the map bounds from MBTiles metadata
                if (center != 0.0 && center1 != 0.0) {
                    val mbTilesCenter = GeoPoint(center, center1)
                    f.binding!!.w.controller.setCenter(mbTilesCenter)

                    // Set appropriate zoom level for MBTiles
                    f.binding!!.w.controller.setZoom(minZoom.toDouble() + 2)

                    AppLogger.logger.debug("Map centered to MBTiles bounds: $center, $center1")
                }

                AppLogger.logger.debug("Offline MBTiles map setup completed")

            } catch (e: Exception) {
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
        }

        fun updateSpeedIndicator(
            f: MapFragment,
            hasSpeedData: Boolean,
            speed: Double,
        ) {
            // No data, zero or negative speed all store 0.0.
            f.currentSpeed = if (hasSpeedData && speed > 0) speed else 0.0

            // Runs on every update, hidden or not; with no compass sensor the flat flag is false.
            f.updateCompass(f.compassSensor?.isFlat() ?: false)

            if (hasSpeedData && speed > 0) {
                f.binding!!.D.visibility = View.VISIBLE
                // toInt truncates, so 99.9 shows as 99 and stays green.
                val speedInt = speed.toInt()
                // String.format uses the default locale, and only comma separators become spaces:
                // in a comma locale 1234.7 gives "1 234 km/h".
                val formattedSpeed = String.format("%,d", speedInt).replace(',', ' ')
                f.binding!!.D.text = "$formattedSpeed km/h"

                // Color coding based on speed
                val color = when {
                    speedInt < 100 -> f.speedColor("#28a745", "#4ade80") // Green
                    else -> f.speedColor("#dc3545", "#f87171") // Red
                }
                f.binding!!.D.setTextColor(color)
                // The log keeps one decimal of the raw speed, so it can differ from the truncated
                // value shown.
                AppLogger.logger.info(
                    "Speed indicator updated: ${String.format(
                        "%.1f",
                        speed
                    )} km/h"
                )
            } else {
                f.binding!!.D.visibility = View.GONE
                AppLogger.logger.info("Speed indicator hidden - not moving")
            }
        }
    }

}
