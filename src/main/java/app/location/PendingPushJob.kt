package app.location

import app.logging.AppLogger

/**
 * Background coroutine that pushes pending positions.
 *
 * Resets the missed-push counter on success and always clears the
 * push-in-progress flag when done.
 *
 * @param engine owner of the push, the missed-push counter and the
 *               push-in-progress flag.
 */
internal class PendingPushJob(private val engine: LocationEngine) {
    suspend fun run() {
        try {
            // The counter is reset only on full success. A partial failure keeps it, so missed
            // pushes keep accumulating.
            val success = engine.pushPendingPositionsToTeams()
            if (success) {
                engine.missedPushCount = 0
                AppLogger.logger.i("Successfully pushed pending positions, reset counter")
            } else {
                AppLogger.logger.w("Failed to push some pending positions, keeping counter")
            }
        } catch (e: Exception) {
            AppLogger.logger.e("Error during async pending position push", emptyArray<Any>(), e)
        } finally {
            // Runs on every exit path, including exceptions, so the flag never stays set after
            // this job ends.
            engine.pushInProgress = false
        }
    }
}
