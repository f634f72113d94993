/*
 * Handles raw touches on the map or on a tap-tracking view, chosen by mode. In measurement mode, a
 * first press locks a start point, and a later press and drag move an end point. Each change
 * re-arms a delayed hide, and these touches are consumed so the map does not pan. Other map
 * touches fall through to shared handling and return false. The second mode flags a possible
 * double tap from the gap between releases.
 */
package app.map.team

import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import com.calvivan.xopoz.ui.map.MapFragment
import gesture.TapTracker
import logging.AppLogger
import org.osmdroid.util.GeoPoint
import app.nav.menu.DeviceIdGenerator

class MapTouchListener(
    private val mode: Int,
    private val host: Any
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                val fragment = host as MapFragment

                if (fragment.trackingMode == MapMode.Measurement && fragment.trackOverlay != null) {
                    val overlay = fragment.trackOverlay!!
                    val mapView = fragment.binding!!.mapView
                    // The overlay gets the map view first because the hides below are posted
                    // through overlay.mapView, and a null there would skip the post.
                    overlay.mapView = mapView

                    when (event.actionMasked) {

                        MotionEvent.ACTION_DOWN -> {
                            val geoPoint = mapView.projection.fromPixels(event.x.toInt(), event.y.toInt()) as GeoPoint
                            // The first press only sets the start point and the flags that later
                            // touches check. While startLocked stays set, presses take the branch
                            // below instead.
                            if (!overlay.startLocked) {
                                overlay.startPoint = geoPoint
                                overlay.startLocked = true
                                overlay.measuring = true
                                overlay.touchActive = true
                                // Any pending hide is cancelled before a new one is stored and
                                // posted 3000 ms out, so each change restarts the timeout rather
                                // than stacking runnables.
                                overlay.cancelPendingHide()
                                overlay.cancelPendingHide()
                                val hideRunnable = MeasureTimeoutRunnable(overlay, 0)
                                overlay.pendingHide = hideRunnable
                                overlay.mapView?.postDelayed(hideRunnable, 3000)
                                mapView.invalidate()
                                AppLogger.logger.debug("First point set at: $geoPoint")

                                return true
                            }

                            // A press with touchActive false leaves the when and is treated as an
                            // ordinary map touch.
                            if (overlay.touchActive) {
                                overlay.endPoint = geoPoint
                                overlay.firstPointLocked = true
                                overlay.cancelPendingHide()
                                overlay.cancelPendingHide()
                                val hideRunnable = MeasureTimeoutRunnable(overlay, 1)
                                overlay.pendingHide = hideRunnable
                                overlay.mapView?.postDelayed(hideRunnable, 3000)
                                mapView.invalidate()
                                AppLogger.logger.debug("Second point updated at: $geoPoint")

                                return true
                            }
                        }

                        MotionEvent.ACTION_MOVE -> {
                            // Dragging moves the end point only after a second press has set
                            // firstPointLocked. Before that, a move is consumed but changes
                            // nothing.
                            if (overlay.startLocked && overlay.touchActive && overlay.firstPointLocked) {
                                val geoPoint = mapView.projection.fromPixels(event.x.toInt(), event.y.toInt())
                                overlay.endPoint = geoPoint as GeoPoint
                                try {
                                    // Throttle haptic feedback while dragging
                                    val now = SystemClock.uptimeMillis()
                                    // A shared timestamp limits haptic ticks to one per 100 ms.
                                    // With the last tick at 1000, a move at 1050 is silent, while
                                    // one at 1100 ticks and stores 1100.
                                    if (now - DeviceIdGenerator.lastHapticMs >= 100L) {
                                        DeviceIdGenerator.lastHapticMs = now
                                        mapView.performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE)
                                    }
                                } catch (e: Exception) {
                                    AppLogger.logger.warn("Vibrate.Drag failed: " + e.message)
                                }
                                overlay.cancelPendingHide()
                                overlay.cancelPendingHide()
                                val hideRunnable = MeasureTimeoutRunnable(overlay, 1)
                                overlay.pendingHide = hideRunnable
                                overlay.mapView?.postDelayed(hideRunnable, 3000)
                                mapView.invalidate()

                                val consumed = true
                                return consumed
                            } else if (overlay.startLocked && overlay.touchActive) {
                                return true
                            }
                        }

                        MotionEvent.ACTION_UP -> {
                            if (overlay.startLocked && overlay.touchActive) {

                                return true
                            }
                        }
                    }
                }

                if (event.action == MotionEvent.ACTION_UP) {
                    val runnable = MapFragmentAction(fragment, 3)
                    fragment.binding!!.mapView.postDelayed(runnable, 100)
                }

                if (event.action == MotionEvent.ACTION_DOWN && fragment.trackingMode == MapMode.TrackingUser) {
                    fragment.trackingMode = MapMode.FreeNav
                    fragment.applyMapMode()
                    AppLogger.logger.info("Map mode switched to FreeNav")
                }

                if (event.action == MotionEvent.ACTION_DOWN) {
                    fragment.onUserInteraction("touch-down")
                }

                // Returning false leaves the touch to the map view, so panning and zooming still
                // work.
                return false
            }
            else -> {
                val host = host as TapTracker
                if (event.action == MotionEvent.ACTION_UP) {
                    val t = System.currentTimeMillis()
                    val dt = t - host.lastTapTime
                    // A gap over 300 ms, or a negative one from a wall-clock change, clears the
                    // flag before the check. Releases at 1000 and 1200 ms keep it set, while
                    // releases at 1000 and 1500 clear it.
                    if (dt < 0 || dt > 300) {
                        host.doubleTapPending = false
                    }
                    host.onDoubleTapCheck()
                    // The flag is set again and the time is stored after the check, so the next
                    // release is measured against this one.
                    host.doubleTapPending = true
                    host.lastTapTime = System.currentTimeMillis()
                }
                return false
            }
        }
    }
}
