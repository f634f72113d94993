/*
 * Writes the current user's recorded data as a GPX file to a caller-chosen Uri and reports the
 * outcome through toasts and logs. It has the same shape as the CSV task: invoke delegates to
 * export, which builds a UserProfile from MainUser.currentUser, passes its display name and the
 * Uri to GpxExporter, and turns the Boolean result into a user message. An Exception thrown
 * anywhere in export is caught, logged at error level and shown as a long toast, so launching this
 * block does not crash the scope.
 */
package app.settings

import android.net.Uri
import android.widget.Toast
import app.export.GpxExporter
import app.logging.AppLogger
import app.common.ToastHelper
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.UserProfile
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * GPX export coroutine: reads current user, performs GPX export and shows results.
 */
class GpxExportTask(private val fragment: SettingsFragment, private val uri: Uri, completion: Continuation<*>? = null) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = export()

    suspend fun export() {
        try {
            val current = MainUser.currentUser
            val userProfile = UserProfile(
                userSecId = current.secId,
                displayName = current.displayName,
                ticker = current.ticker,
                lastUpdated = DateTime.nowIsoUtc(),
                syncedToServer = true
            )

            // The exporter is built from the fragment's context; requireContext throws if the
            // fragment has been detached, and that throw is handled by the catch below.
            val gpxExporter = GpxExporter(fragment.requireContext())
            AppLogger.debug("Exporting GPX to: $uri")

            // exportGpx reports "no data" by returning false; write or permission problems surface
            // as exceptions and go to the catch block.
            val success = gpxExporter.exportGpx(uri, userProfile.displayName)

            if (success) {
                Toast.makeText(fragment.requireContext(), "GPX file exported successfully!", Toast.LENGTH_SHORT).show()
                AppLogger.debug("GPX export completed successfully")
            } else {
                Toast.makeText(fragment.requireContext(), "Failed to export GPX file - no location data found", Toast.LENGTH_LONG).show()
                // The no-data case is logged as a warning, not an error, because no exception took
                // place.
                AppLogger.warn("GPX export failed - no data")
            }
        } catch (e: Exception) {
            AppLogger.error("Error during GPX export", exception = e)
            // The exception message may be null; the prefix is passed separately so the toast text
            // still reads as an error.
            ToastHelper.showToast("Error exporting GPX: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
        }
    }
}
