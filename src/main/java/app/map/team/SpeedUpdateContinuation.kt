package app.map.team

import app.core.RunMeter
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.Locale

/**
 * Loops while the scope is active, refreshing the distance, speed and trail
 * views from [RunMeter.snapshot] every 2 seconds.
 */
suspend fun MapFragment.runSpeedUpdates(scope: CoroutineScope) {
    // Ends when the scope is cancelled; the 2 s delay is also a cancellation point.
    while (scope.isActive) {
        val snap = RunMeter.snapshot()
        if (isAdded) {
            binding!!.tvDistance.text = formatDistance(snap.distanceMeters)
            // Converts m/s to km/h: 2.5 × 3.6 = 9.0 km/h. Locale.US keeps a decimal point.
            binding!!.tvSpeed.text = String.format(Locale.US, "%.1f km/h", snap.avgSpeedMps * 3.6)
            updateTrail(snap.points)
        }
        delay(2000)
    }
}
