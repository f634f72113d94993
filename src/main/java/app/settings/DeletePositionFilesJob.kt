/*
 * Wipes the locally stored position history files and tells the user whether it worked.
 * DeletePositionFilesJob just runs that function as a coroutine block for a fragment.
 */
package app.settings

import android.widget.Toast
import app.common.ToastHelper.showToast
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import app.logging.AppLogger
import app.storage.SecureDeleteTask
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deletePositionFiles(fragment: SettingsFragment) {
    try {
        // The delete task is built from the fragment's location storage and invoked on the IO
        // dispatcher; the success toast shows only if it returns without throwing.
        withContext(Dispatchers.IO) { SecureDeleteTask(fragment.locationStorage)() }
        Toast.makeText(fragment.requireContext(), "Position history files deleted successfully", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        AppLogger.logger.error("Failed to delete position history files", e)
        showToast(fragment, "Failed to delete position history files", Toast.LENGTH_SHORT)
    }
}

/** The job as the coroutine block the settings dialog launches. */
class DeletePositionFilesJob(private val fragment: SettingsFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = deletePositionFiles(fragment)
}
