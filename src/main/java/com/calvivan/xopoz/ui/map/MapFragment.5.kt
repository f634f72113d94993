package com.calvivan.xopoz.ui.map

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.auth.ClickDispatcher
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.LocHistory
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.User
import common.LocationOverlay
import common.ToastHelper
import coordinator.CoordinatorParams
import app.ui.binding.MapBinding
import fonts.FontLoader
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.AppLogger
import app.map.team.GradientOverlay
import app.map.team.HeadingLineOverlay
import mapparts.LocationState
import app.map.team.MapFragmentAction
import app.map.team.PeriodicMapUpdater
import app.map.team.ScaleOverlay
import app.map.team.SnackbarDismissListener
import app.map.team.TrackingMode
import app.location.SecureKeyStore
import app.storage.AppSettings
import app.ui.snackbar.Snackbar2
import transitions.FadeEffect
import transitions.TransitionRunner
import app.export.VisibilityManager

class MapFragment : Fragment() {

    companion object {
        @JvmField
        var locHistory: LocHistory? = null
    }

    private var _binding: MapBinding? = null
    /**
     * Throws whenever _binding is null, so every method that touches binding needs the view to be
     * set.
     */
    private val binding get() = _binding!!
    private lateinit var _envData: SecureKeyStore
    private lateinit var _settingsStorage: AppSettings
    private lateinit var _vizStorage: VisibilityManager
    private val delayHandler = Handler(Looper.getMainLooper())
    private val lock = Any()

    // —— стан інтерфейсу ——
    private var mainHandler: Handler? = null
    private var loadJob: Job? = null
    private var fallbackTileSource: Job? = null
    private var pendingHideRunnable: MapFragmentAction? = null

    // —— стан карти ——
    private var trackingMode: TrackingMode? = null
    private var locationOverlay: LocationOverlay? = null
    private var compassView: CompassOverlay? = null
    private var headingLine: HeadingLineOverlay? = null
    private var gridOverlay: ScaleOverlay? = null
    private var gridOverlayEnabled = false

    // —— дані ——
    private var currentUser: User? = null
    private var gpsStatus: LocationState? = null
    private var poiGroups: List<PoiGroup> = emptyList()

    private var currentSpeed = 0.0

    private val clusterState = MapFragmentAction(this)

    private var flagHide: Boolean = false

    private var isRunning: Boolean = false

    private var isLandscape: Boolean = false

    private var blinkHandler: Handler? = null
    private var blinkRunnable: PeriodicMapUpdater? = null
    private var blinkActive: Boolean = false

    private var authHeaderKey: String? = null

    private var orbitronTypeface: Typeface? = null

    private var markerOverlay2: GradientOverlay? = null

    fun showErrorSnackbar(message: String) {
        // Reading the lateinit _envData below throws if it was never assigned, and this catch then
        // falls back to a Toast with the same message.
        try {
            val snackbar = Snackbar2.make(binding.mapView, message, Snackbar.LENGTH_INDEFINITE)
            val snackbarView = snackbar.view

            // дані середовища мають бути завантажені, інакше спрацює запасний Toast
            _envData

            // стиль: червоний фон, білий текст
            val errorColor = try {
                // A constant colour string, with grey as the fallback if parsing throws.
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
            if (!TextUtils.isEmpty("DISMISS")) {
                snackbar.hasAction = true
                actionView.visibility = View.VISIBLE
                actionView.text = "DISMISS"
                actionView.setOnClickListener(ClickDispatcher(snackbar, 10, dismissListener))
            } else {
                actionView.visibility = View.GONE
                actionView.setOnClickListener(null)
                snackbar.hasAction = false
            }
            (snackbarView.getChildAt(0) as SnackbarContentLayout).getActionView().setTextColor(Color.WHITE)

            // закриття по тапу
            snackbarView.setOnClickListener(SnackbarDismissListener(snackbar, 1))

            // wrap text для многорядкових
            val textView = snackbarView.findFirstTextView()
            // Lets long error messages wrap over any number of lines instead of being cut with an
            // ellipsis.
            textView?.apply {
                maxLines = Integer.MAX_VALUE
                isSingleLine = false
                ellipsize = null
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            // вертикальне центрування
            try {
                // The params are assigned back to the view so the new gravity is applied on the
                // next layout.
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
        // Must run before the visibility changes so the fade animates them.
        TransitionRunner.beginDelayed(binding.rootLayout, transition)
        val visibilityUpdater = if (flagHide) View.GONE else View.VISIBLE
        binding.privacyButton.visibility = visibilityUpdater  // Privacy
        binding.trackingButton.visibility = visibilityUpdater            // Tracking
        binding.vizButton.visibility = visibilityUpdater                  // Viz
        binding.liveButton.visibility = visibilityUpdater             // live
        binding.gridButton.visibility = visibilityUpdater      // gridButton
        // In Measurement mode the measure button stays visible even when flagHide hides the other
        // buttons.
        val pencilUpdater = if (trackingMode == TrackingMode.Measurement) View.VISIBLE else visibilityUpdater
        binding.measureButton.visibility = pencilUpdater  // fab button visibility
        binding.aloneButton.visibility = visibilityUpdater         // Alone
        binding.centerButton.visibility = visibilityUpdater        // Center
        binding.layersButton.visibility = visibilityUpdater
        binding.poiButton.visibility = visibilityUpdater
        binding.menuButton.visibility = visibilityUpdater
        
        // Zoom buttons are not set from flagHide when shown, because updateZoomButtons decides
        // their visibility from the zoom.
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
        // The 30 km/h limit is inclusive, so exactly 30.0 still shows the compass.
        val lowSpeed = currentSpeed <= 30.0  // пряме порівняння
        
        if (compassEnabled && flatOnSurface && !isLandscape && lowSpeed) {
            compassView?.visibility = View.VISIBLE
            headingLine?.setVisible(true)
            AppLogger.logger.debug("Showing compass and heading line - tilt flat: $flatOnSurface, landscape: $isLandscape, speed: $currentSpeed km/h")
        } else {
            compassView?.visibility = View.GONE
            headingLine?.setVisible(false)
            // When several conditions fail, only the first matching one is logged, and landscape
            // is checked before tilt.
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

            // Rounds to three decimals, for example 50.45012 gives "Lat: 50.450". The decimal
            // separator follows the default locale.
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
        // Without a grid overlay the label keeps its previous text.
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
        try {
            // Очищаем существующие POI маркеры
            clearPoiOverlays()
            
            // Zoom bands: below 7 nothing, from 7 to below 13 one marker per group, 13 and up one
            // marker per point.
            val currentZoom = binding.mapView.getZoomLevelDouble()
            
            // при малому зумі POI не показуються
            if (currentZoom < 7.0) {
                AppLogger.logger.debug("Hiding all POI markers (zoom: $currentZoom < 7.0)")
                // Markers were already cleared above, so returning here leaves the map with no POI
                // markers.
                return
            }
            
            if (currentZoom < 13.0) {
                // Показываем группы как один маркер на группу
                val visibleGroups = poiGroups.filter { group -> _vizStorage.isPoiGroupVisible(group.secId) }
                visibleGroups.forEach { group ->
                    if (group.points.isNotEmpty()) {
                        addPoiGroupMarker(group)
                    }
                }
                
                // Uses the same predicate as the loop above, so the logged count matches the
                // markers added.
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
                
                // With 2 visible groups of 3 and 4 points, this logs 7.
                val displayedPois = poiGroups.filter { _vizStorage.isPoiGroupVisible(it.secId) }.sumOf { it.points.size }
                AppLogger.logger.debug("Displaying $displayedPois individual POI markers (zoom: $currentZoom)")
            }
            
        } catch (e: Exception) {
            AppLogger.logger.error("Error updating POI display", emptyArray(), e)
        }
    }

    fun restartJobs() {
        // With no current user nothing is restarted, and a pending hide stays queued.
        if (!hasCurrentUser()) return

        // скасувати відкладене приховування і показати вміст явно
        pendingHideRunnable?.let { binding.responseContent.removeCallbacks(it) }
        pendingHideRunnable = null
        binding.loadingSpinner.visibility = View.GONE   // спінер приховати явно
        binding.responseContent.visibility = View.VISIBLE // responseContent показати явно

        // діагностика шрифту runTime
        if (hasCurrentUser()) {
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

        // Cancel before relaunching so only one timer coroutine runs. lifecycleScope also cancels
        // it when the view lifecycle is destroyed.
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch { elapsedTimer() }

        // Same rule for the speed coroutine: at most one runs at a time.
        fallbackTileSource?.cancel()
        fallbackTileSource = viewLifecycleOwner.lifecycleScope.launch { speedUpdate() }
    }

    /**
     * blinkActive is cleared first, then the queued runnable is removed, so no further blink is
     * left on the handler.
     */
    fun stopBlink() {
        blinkActive = false
        blinkRunnable?.let { blinkHandler?.removeCallbacks(it) }
        blinkRunnable = null
    }

    /**
     * Nulling the jobs makes the next restartJobs cancel calls no-ops.
     */
    fun cancelJobs() {
        loadJob?.cancel(); loadJob = null
        fallbackTileSource?.cancel(); fallbackTileSource = null
    }


}
