/*
 * Saves a finished run as a private track in the "my Runs" group and logs what happened. Any
 * exception from the group lookup or the save is logged as an error and not rethrown, so the
 * launching coroutine ends normally. The class runs this as a coroutine block and ignores its
 * extra continuation constructor argument.
 */
package app.core

import app.logging.AppLogger
import app.storage.TrackStatsRepository
import com.calvivan.xopoz.model.DateTime

suspend fun runTrackSaveCoroutine(trackName: String, startTime: DateTime, endTime: DateTime){


    try {
        val trackGroupID =
            TrackStatsRepository.getTrackGroupId("my Runs")

        // A non-null result is logged as the saved track id, and null is logged as a run with no
        // trail points.
        val id = TrackStatsRepository.countVisits(
            trackName = trackName,
            trackGroupId = trackGroupID,
            startTime = startTime,
            endTime = endTime,
            isPublic = false,
        )

        if (id != null) {
            AppLogger.info("RunMeter.stopAndSave: saved run track $id '$trackName'")
        } else {
            AppLogger.info("RunMeter.stopAndSave: no trail points, nothing saved")
        }
    } catch (e: Exception) {
        AppLogger.error("RunMeter.stopAndSave: failed to save run track", throwable = e)
    }
}

/** The drawer's run cell launches the save as this block (Java passes a trailing null completion). */
class RunTrackSaveCoroutine(
    private val trackName: String,
    private val startTime: DateTime,
    private val endTime: DateTime,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = runTrackSaveCoroutine(trackName, startTime, endTime)
}
