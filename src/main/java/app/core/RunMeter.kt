package app.core

import android.os.SystemClock
import app.trail.ProximityCleanup
import app.storage.LoadTrailBetweenTask
import app.storage.StorageHubProvider
import app.logging.AppLogger
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.PozCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Keeps track of your current run.
 *
 * The elapsed time comes from a stopwatch, and the stored trail points
 * can be rolled up on demand into a distance total and an average speed.
 *
 * There are two start-times on purpose. The elapsed-time stopwatch uses
 * [startElapsed] on the [SystemClock.elapsedRealtime] clock, read live
 * while [useRealtimeClock] is set and from [lastElapsed] otherwise. The
 * trail query uses wall-clock time ([startTime] as the lower bound and
 * [DateTime.now] as the upper bound).
 */
object RunMeter {

    /**
     * SupervisorJob keeps one failed child from cancelling the other coroutines in this scope.
     */
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)



    @JvmField
    var startElapsed = 0L    // SystemClock.elapsedRealtime() at start,
                             // for the elapsed-time stopwatch.
    @JvmField
    var lastElapsed = 0L     // same clock, snapshotted; used while
                             // useRealtimeClock is off.
    @JvmField
    var startTime: DateTime = DateTime.min  // wall-clock start of the run,
                             // for querying the user_trails
    /** A run is going on: the stopwatch reads the live clock (set by the drawer's run cell). */
    @JvmField
    var running = false
    val useRealtimeClock get() = running
    val isRunning get() = running

    /** The object itself, for the code that touches it to load it early (MainActivity.onCreate). */
    val instance get() = this


    // milliseconds since startElapsed, 0 while no run has been started
    val elapsedMillis get() = if (startElapsed == 0L) 0L
    else (if (useRealtimeClock) SystemClock.elapsedRealtime()
    else lastElapsed) - startElapsed

    @JvmStatic
    fun elapsedMillis(): Long = elapsedMillis

    data class RunSnapshot(
        val elapsedMillis: Long,
        val distanceMeters: Double,
        val avgSpeedMps: Double,
        val points: List<PozCore>,
    )

    /** Reads the user_trails since the start of the run and totals them up.
     * A failing read is logged and yields a snapshot with no distance,
     * no speed and no points. */

    suspend fun snapshot(): RunSnapshot {
        /**
         * Captured once, before the trail read, so both result paths report the same elapsed time.
         */
        val elapsed = elapsedMillis
        return try {
            val points = withContext(Dispatchers.IO) {
                LoadTrailBetweenTask(
                    StorageHubProvider.get().syncStore,
                    startTime,
                    DateTime.now(),
                )()
            }
            // Distance is summed over the filtered points, but the snapshot returns the unfiltered
            // ones.
            val filteredTrails = ProximityCleanup.cleanup(points)
            var meters = 0.0


            // Sums each consecutive pair, so three points give two legs and fewer than two points
            // give 0.0 meters.
            for (i in 1 until filteredTrails.size) {
                val lastPoint = filteredTrails[i-1]
                val currentPoint = filteredTrails[i]
                meters += currentPoint.distanceTo(lastPoint).average
            }

            // Zero or negative elapsed time yields 0.0 speed instead of Infinity or NaN. For
            // example, 1500 m over 300000 ms is 5.0 m/s.
            val seconds = elapsed / 1000.0
            RunSnapshot(
                elapsedMillis = elapsed,
                distanceMeters = meters,
                avgSpeedMps = if (seconds > 0) meters / seconds else 0.0,
                points = points,
            )
        } catch (e: Exception) {
            // The read failure is swallowed, so callers always get a snapshot.
            AppLogger.warning(e, "RunMeter.snapshot() failed")
            RunSnapshot(
                elapsedMillis = elapsed,
                distanceMeters = 0.0,
                avgSpeedMps = 0.0,
                points = emptyList(),
            )
        }
    }
}
