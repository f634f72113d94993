package app.map.team

import app.core.RunMeter
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Loops while the scope is active, refreshing the elapsed time readout every 100 ms.
 */
suspend fun MapFragment.runElapsedTimer(scope: CoroutineScope) {
    // Stops once the scope is cancelled; delay is also a cancellation point.
    while (scope.isActive) {
        val elapsedMs = RunMeter.elapsedMillis()
        // Skips UI writes while detached but keeps looping.
        if (isAdded) {
            binding!!.tvElapsedTime.text = AppUtils.formatDuration(elapsedMs)
        }
        delay(100)
    }
}
