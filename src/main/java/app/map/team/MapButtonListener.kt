/*
 * Runs the map screen's button actions, choosing one by the integer passed in at construction: 0
 * to 8 each pick a map operation, and any other value copies the map center to the clipboard.
 * Every branch reads or changes state held on the shared MapFragment, such as binding views, the
 * grid and trail flags, and the tracking modes. The two dialog branches inflate a layout, connect
 * the listeners built here to one shared preview updater, and show the dialog last. Errors while
 * building a dialog are logged and reported with a toast. Haptic confirmation comes first in every
 * branch except the copy branch.
 */
package app.map.team

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.auth.ClickDispatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.ui.map.MapFragment
import geofencing.RadioCheckListener
import kotlinx.coroutines.launch
import app.location.SecureKeyStore

/**
 * One instance is attached to each button, and action stays fixed for that instance's lifetime, so
 * each button always runs the same branch.
 */
class MapButtonListener(
    val mapFragment: MapFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Zoom in and zoom out hand the work straight to the fragment after the haptic
            // acknowledgement.
            0 -> {
                MapFragment.logger.debug("[USR-CLK] zoom in")
                vibrateAck(view)
                mapFragment.zoomIn()
            }
            1 -> {
                MapFragment.logger.debug("[USR-CLK] zoom out")
                vibrateAck(view)
                mapFragment.zoomOut()
            }
            2 -> {
                MapFragment.logger.debug("[USR-CLK] search location")
                vibrateAck(view)
                // The try covers inflation, view lookups and dialog creation, so any exception
                // while building the search dialog is logged and shown as a short toast.
                try {
                    val ctx = mapFragment.requireContext()
                    val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_location_search, null)
                    val edtLatitude = dialogView.findViewById<TextInputEditText>(R.id.edtLatitude)
                    val edtLongitude = dialogView.findViewById<TextInputEditText>(R.id.edtLongitude)
                    val txtPreview = dialogView.findViewById<TextView>(R.id.txtPreview)
                    val txtError = dialogView.findViewById<TextView>(R.id.txtError)
                    val btnSearch = dialogView.findViewById<Button>(R.id.btnSearch)

                    val sb = MaterialAlertDialogBuilder(ctx)
                    sb.setView(dialogView)
                    sb.setCancelable(true)
                    val dlg = sb.create()
                    // A transparent window background leaves only the inflated layout's own
                    // drawing visible.
                    dlg.window?.setBackgroundDrawableResource(android.R.color.transparent)

                    // One updater instance is shared by both fields' key listeners and text
                    // watchers, so every edit path writes to the same preview and error views.
                    val updatePreviewFn = CoordinateFeedbackUpdater(edtLatitude, edtLongitude, txtPreview, txtError)

                    // The two key listeners differ only in their first argument, 0 for the
                    // latitude field and 1 for the longitude field.
                    edtLatitude.setOnKeyListener(VolumeKeyListener(0, updatePreviewFn))
                    edtLongitude.setOnKeyListener(VolumeKeyListener(1, updatePreviewFn))
                    // Each watcher receives both fields, so a change in either field is handled
                    // with the other field's current value.
                    edtLatitude.addTextChangedListener(CoordinateTextWatcher(edtLatitude, edtLongitude, updatePreviewFn))
                    edtLongitude.addTextChangedListener(CoordinateTextWatcher(edtLatitude, edtLongitude, updatePreviewFn))
                    // The search button's listener receives the dialog and the same error and
                    // preview views that the updater writes to, along with mode 0.
                    btnSearch.setOnClickListener(ActionClickListener(edtLatitude, edtLongitude, mapFragment, dlg, txtError, txtPreview, 0))

                    // The dialog is shown only after every listener is attached.
                    dlg.show()
                } catch (e: Exception) {
                    MapFragment.logger.error("Error showing location search dialog", arrayOf<Any>(), e)
                    Toast.makeText(mapFragment.requireContext(), "Error opening search dialog", Toast.LENGTH_SHORT).show()
                }
            }
            // A new POI is placed at the current map center, with the third argument fixed at 0.0f
            // and the current time as its timestamp.
            3 -> {
                MapFragment.logger.debug("[USR-CLK] add POI")
                vibrateAck(view)
                val b2 = mapFragment.binding
                val center = b2.mapView.getMapCenter()
                // When there is no map center, the user gets a toast, a warning is logged, and no
                // POI is created.
                if (center != null) {
                    val poiCore = PozCore(
                        center.latitude,
                        center.longitude,
                        0.0f,
                        DateTime.now()
                    )
                    val scope = mapFragment.lifecycleScope
                    // The dialog runs in the fragment's lifecycleScope, so the coroutine is
                    // cancelled when that lifecycle is destroyed.
                    scope.launch { mapFragment.showPoiDialog(poiCore) }
                } else {
                    Toast.makeText(mapFragment.requireContext(), "Unable to determine map center", Toast.LENGTH_SHORT).show()
                    MapFragment.logger.warn("Cannot add POI - map center is null")
                }
            }
            4 -> {
                MapFragment.logger.debug("[USR-CLK] center location")
                vibrateAck(view)
                mapFragment.centerOnCurrentLocation2()
            }
            5 -> {
                MapFragment.logger.debug("[USR-CLK] share location")
                vibrateAck(view)
                val b3 = mapFragment.binding
                val center2 = b3.mapView.getMapCenter()
                if (center2 != null) {
                    // The coordinates are read once, when the dialog opens. Moving the map later
                    // does not change the values that are previewed or sent.
                    val lat = center2.latitude
                    val lng = center2.longitude
                    try {
                        val ctx2 = mapFragment.requireContext()
                        val dv = LayoutInflater.from(ctx2).inflate(R.layout.dialog_share_location, null)
                        val rg = dv.findViewById<RadioGroup>(R.id.rgCoordinateFormat)
                        val rbGcs = dv.findViewById<RadioButton>(R.id.rbGcs)
                        val rbOsgb36 = dv.findViewById<RadioButton>(R.id.rbOsgb36)
                        val rbUtm = dv.findViewById<RadioButton>(R.id.rbUtm)
                        val rbHexGcs = dv.findViewById<RadioButton>(R.id.rbHexGcs)
                        val txtPreview = dv.findViewById<TextView>(R.id.txtPreview)
                        val btnPreview = dv.findViewById<Button>(R.id.btnPreview)
                        val btnSendCoordinates = dv.findViewById<Button>(R.id.btnSendCoordinates)

                        val dlb = MaterialAlertDialogBuilder(ctx2)
                        dlb.setView(dv)
                        dlb.setCancelable(true)
                        val dlg2 = dlb.create()
                        dlg2.window?.setBackgroundDrawableResource(android.R.color.transparent)

                        // The updater reads which format radio button is checked and renders the
                        // captured coordinates into txtPreview.
                        val updatePreviewFn = MapLabelUpdater(rbGcs, lat, lng, rbOsgb36, rbUtm, rbHexGcs, txtPreview, btnPreview)

                        btnPreview.setOnClickListener(ClickDispatcher(txtPreview, 3, mapFragment))
                        // Calling the updater once here fills the preview before any radio change
                        // happens.
                        updatePreviewFn.invoke()

                        // Each change of the checked format runs the same updater again, which
                        // keeps the preview in step with the selection.
                        rg.setOnCheckedChangeListener(RadioCheckListener(1, updatePreviewFn))
                        // The send listener receives the same radio buttons and coordinates as the
                        // updater, plus the dialog.
                        btnSendCoordinates.setOnClickListener(ShareLocationListener(rbGcs, lat, lng, rbOsgb36, rbUtm, rbHexGcs, mapFragment, dlg2))

                        dlg2.show()
                    } catch (e: Exception) {
                        MapFragment.logger.error("Error showing share location dialog", arrayOf<Any>(), e)
                        Toast.makeText(mapFragment.requireContext(), "Error opening share dialog", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(mapFragment.requireContext(), "Map center not available", Toast.LENGTH_SHORT).show()
                }
            }
            6 -> {
                MapFragment.logger.debug("[USR-CLK] grid overlay")
                vibrateAck(view)
                // The flag is flipped first, and the branch below depends on its new value. For
                // example, if the grid was on (true), it becomes false and the overlay is removed.
                val was = mapFragment.gridOverlayEnabled
                val b4 = mapFragment.binding
                MapFragment.logger.info("Grid toggle BEFORE - Active: $was, Overlay count: ${b4.mapView.getOverlays().size}")
                mapFragment.gridOverlayEnabled = !mapFragment.gridOverlayEnabled
                MapFragment.logger.info("Grid toggle AFTER state flip - Active: ${mapFragment.gridOverlayEnabled}")
                // Turning the grid off removes this exact overlay instance from the map and clears
                // the fragment's reference, so a later enable always builds a new ScaleOverlay.
                if (!mapFragment.gridOverlayEnabled) {
                    val ov = mapFragment.gridOverlay
                    if (ov != null) {
                        val b5 = mapFragment.binding
                        MapFragment.logger.info("Grid overlay exists in overlay list: ${b5.mapView.getOverlays().contains(ov)}")
                        val b6 = mapFragment.binding
                        val removed = b6.mapView.getOverlays().remove(ov)
                        val b7 = mapFragment.binding
                        MapFragment.logger.info("Grid overlay removal successful: $removed, overlays count: ${b7.mapView.getOverlays().size}")
                        mapFragment.gridOverlay = null
                    } else {
                        // A missing reference is only logged. The button colour and the scale
                        // label are still updated below.
                        MapFragment.logger.info("Grid overlay was null when trying to remove")
                    }
                    val b8 = mapFragment.binding
                    b8.gridFab.setBackgroundResource(R.drawable.fab_gray)

                    val b9 = mapFragment.binding
                    b9.scaleLabel.setVisibility(View.GONE)
                    MapFragment.logger.info("Grid overlay disabled - FAB set to gray, scale hidden")
                } else {
                    val ctx3 = mapFragment.requireContext()
                    val go = ScaleOverlay(ctx3)
                    mapFragment.gridOverlay = go
                    val b10 = mapFragment.binding
                    // The overlay is inserted at index 0, ahead of every overlay already in the
                    // list.
                    b10.mapView.getOverlays().add(0, go)
                    val b11 = mapFragment.binding
                    MapFragment.logger.info("Grid overlay enabled - added to map at position 0, overlays count: ${b11.mapView.getOverlays().size}")
                    val b12 = mapFragment.binding
                    b12.gridFab.setBackgroundResource(R.drawable.fab_blue)

                    val ov2 = mapFragment.gridOverlay
                    if (ov2 != null) {
                        val b13 = mapFragment.binding
                        // The scale length is computed from the map's current state, so the
                        // overlay has a label as soon as it is added.
                        val m = ScaleOverlay.computeScaleLength(b13.mapView)
                        ov2.updateLabel(m)
                    }
                    mapFragment.updateGridLabel()
                    val b14 = mapFragment.binding
                    b14.scaleLabel.setVisibility(View.VISIBLE)
                    val b15 = mapFragment.binding
                    MapFragment.logger.info("Grid overlay enabled - FAB set to blue, scale shown: ${b15.scaleLabel.getText()}")
                }
                // The new state is saved under grid_overlay_enabled after either branch. The cast
                // fails at runtime if the store is some other type.
                val store = mapFragment._settingsStorage.store as SecureKeyStore
                store.saveBoolean("grid_overlay_enabled", mapFragment.gridOverlayEnabled)
                val b16 = mapFragment.binding
                // Invalidating the map view asks for a redraw, so the added or removed overlay
                // shows up.
                b16.mapView.invalidate()
                val b17 = mapFragment.binding
                MapFragment.logger.info("Toggle complete - Final overlay count: ${b17.mapView.getOverlays().size}, Grid active: ${mapFragment.gridOverlayEnabled}")
            }
            7 -> {
                MapFragment.logger.debug("[USR-CLK] show trail")
                vibrateAck(view)
                // isRunning acts here as the trail visibility flag, and the new value decides
                // which branch runs.
                val wasRunning = mapFragment.isRunning
                val newState = !wasRunning
                mapFragment.isRunning = newState
                if (newState) {
                    val btnMapToggleHistory = mapFragment.binding
                    btnMapToggleHistory.trailFab.setBackgroundResource(R.drawable.fab_blue)
                    MapFragment.logger.info("Trail visibility enabled - FAB set to BLUE")
                    // When the trail is turned on, history collection starts first, then the user
                    // marker is brought to the front, then location collection starts.
                    mapFragment.startHistoryCollect()
                    mapFragment.bringUserMarkerToFront()
                    mapFragment.startLocationCollect()
                } else {
                    val b18 = mapFragment.binding
                    b18.trailFab.setBackgroundResource(R.drawable.fab_gray)
                    MapFragment.logger.info("Trail visibility disabled - FAB set to GRAY")
                    // deviceDetails is asserted non-null, so this throws if the main device
                    // details are missing.
                    val mainUserTicker = mapFragment.deviceDetails!!.ticker
                    val b19 = mapFragment.binding
                    mapFragment._historyLineDrawer.removeHistoryOverlays(b19.mapView, mainUserTicker)
                    MapFragment.logger.info("Cleared trail for mainUser: ${mapFragment.deviceDetails!!.ticker}")
                    // When sharedDeviceList is null, no shared device trails are removed.
                    // Otherwise, each device's overlays are removed by its ticker.
                    mapFragment.sharedDeviceList?.forEach { device ->
                        val deviceTicker = device.ticker
                        val b20 = mapFragment.binding
                        mapFragment._historyLineDrawer.removeHistoryOverlays(b20.mapView, deviceTicker)
                        MapFragment.logger.info("Cleared trail for device: ${device.ticker}")
                    }
                    MapFragment.logger.info("All trails cleared from map")
                }
                val b21 = mapFragment.binding
                b21.mapView.invalidate()
                MapFragment.logger.info("Trail visibility toggled to: $newState")
            }
            8 -> {
                MapFragment.logger.debug("[USR-CLK] measurement mode")
                vibrateAck(view)
                // Leaving measurement mode restores the mode that was active before it
                val current = mapFragment.trackingMode
                // The previous mode is overwritten only when entering Measurement. For example, a
                // mode of A becomes Measurement with previousMode set to A, and a second press
                // restores A.
                if (current == TrackingMode.Measurement) {
                    mapFragment.trackingMode = mapFragment.previousMode
                } else {
                    mapFragment.previousMode = current
                    mapFragment.trackingMode = TrackingMode.Measurement
                }
                MapFragment.logger.info("toggleMeasurementMode called - New mode: ${mapFragment.trackingMode}")
                val b22 = mapFragment.binding
                // MapFragmentAction with code 1 is posted to modeView's message queue, so it runs
                // after this click handler returns.
                b22.modeView.post(MapFragmentAction(mapFragment, 1))
                MapFragment.logger.info("Map mode: ${mapFragment.trackingMode}")
                mapFragment.updateMapModeIndicator()
            }
            else -> {
                // Any unknown action value lands here. This is the only branch that skips the
                // haptic acknowledgement.
                MapFragment.logger.debug("[USR-CLK] copy coordinates")
                try {
                    val b23 = mapFragment.binding
                    val centerC = b23.mapView.getMapCenter()
                    // Each coordinate is formatted to five decimals in the default locale. For
                    // example, 51.5 and -0.12 become "Lat: 51.50000" and "Lon: -0.12000".
                    val displayText = "Lat: %.5f\nLon: %.5f".format(centerC.latitude, centerC.longitude)
                    val clipboard = mapFragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Coordinates", displayText)
                    clipboard.setPrimaryClip(clip)

                    val b24 = mapFragment.binding
                    // The copy confirmation is a brief tint on copyFeedback, which is cleared 100
                    // ms later by resetting the tint list to null.
                    b24.copyFeedback.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#66B3FF")))
                    val b25 = mapFragment.binding
                    b25.copyFeedback.postDelayed({ b25.copyFeedback.backgroundTintList = null }, 100L)
                } catch (e2: Exception) {
                    // A failure is only logged, so the user gets no toast for a failed copy.
                    MapFragment.logger.error("Failed to copy coordinates to clipboard: ${e2.message}")
                }
            }
        }
    }

    // Haptic confirmation on API 30+, failures are only logged
    private fun vibrateAck(view: View) {
        try {
            // HapticFeedbackConstants.CONFIRM exists from API 30 onward, so earlier versions skip
            // the feedback entirely.
            if (Build.VERSION.SDK_INT >= 30) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
            }
        } catch (e: Exception) {
            MapFragment.logger.error("Vibrate.Ack failed: ${e.message}")
        }
    }
}
