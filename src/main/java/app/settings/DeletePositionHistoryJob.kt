/*
 * Asks the server to delete the user's position history and reports the outcome by toast, without
 * touching local files. DeletePositionHistoryJob wraps the function as a coroutine block tied to a
 * fragment.
 */
package app.settings

import android.widget.Toast
import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import app.common.ToastHelper
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import com.calvivan.xopoz.ui.settings.SettingsFragment

suspend fun deletePositionHistory(fragment: SettingsFragment) {
    try {
        val outcome = fragment._apiService.deletePositionHistory()
        when (outcome) {
            is ApiSuccess -> if (outcome.value) {
                Toast.makeText(fragment.requireContext(), "Position history deleted from server", Toast.LENGTH_SHORT).show()
                AppLogger.logger.debug("Position history deleted from server successfully")
            } else {
                // A false from the server gets a short toast with no message and no log entry,
                // unlike ApiFailure, which shows its message in a long toast and logs a warning.
                Toast.makeText(fragment.requireContext(), "Failed to delete position history", Toast.LENGTH_SHORT).show()
            }
            is ApiFailure -> {
                Toast.makeText(fragment.requireContext(), "Failed to delete position history: " + outcome.message, Toast.LENGTH_LONG).show()
                AppLogger.logger.warning("Delete position history failed: " + outcome.message)
            }
        }
    } catch (e: Exception) {
        // Thrown exceptions, such as one from the API call, pass their message to the toast helper
        // and the full exception to the error log.
        ToastHelper.showToast("Failed to delete position history: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
        AppLogger.logger.error("Exception during position history deletion", e)
    }
}

/** The job as the coroutine block the settings dialog launches. */
class DeletePositionHistoryJob(private val fragment: SettingsFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = deletePositionHistory(fragment)
}
