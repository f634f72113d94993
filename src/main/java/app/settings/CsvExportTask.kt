/*
 * Exports the current user's data as a CSV file to a caller-chosen Uri and reports the outcome
 * with toasts and log lines. The class is itself a suspend function of a CoroutineScope, so it can
 * be handed directly to a coroutine launch, and invoke just delegates to export. Export copies the
 * current user into a UserProfile, passes that profile's display name and the Uri to CsvExporter,
 * and turns a true or false result into a success or "no location data" message. An Exception
 * thrown during this is logged and shown instead of propagating out of the coroutine.
 */
package app.settings

import android.net.Uri
import android.widget.Toast
import app.export.CsvExporter
import app.logging.AppLogger
import app.common.ToastHelper
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.UserProfile
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * CSV export coroutine: reads current user, performs CSV export and shows results.
 */
class CsvExportTask(private val fragment: SettingsFragment, private val uri: Uri, completion: Continuation<*>? = null) : suspend (CoroutineScope) -> Unit {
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

            // requireContext needs the fragment to be attached and throws IllegalStateException
            // otherwise; here that exception would land in the catch block below.
            val csvExporter = CsvExporter(fragment.requireContext())
            AppLogger.debug("Exporting CSV to: $uri")

            // A false result means there was nothing to export, not that something failed; real
            // failures arrive as exceptions and take the catch path.
            val success = csvExporter.exportCsv(uri, userProfile.displayName)

            if (success) {
                Toast.makeText(fragment.requireContext(), "CSV file exported successfully!", Toast.LENGTH_SHORT).show()
                AppLogger.debug("CSV export completed successfully")
            } else {
                // The failure message uses LENGTH_LONG and the success message LENGTH_SHORT, so
                // the problem stays on screen longer.
                Toast.makeText(fragment.requireContext(), "Failed to export CSV file - no location data found", Toast.LENGTH_LONG).show()
                AppLogger.warn("CSV export failed - no data")
            }
        } catch (e: Exception) {
            AppLogger.error("Error during CSV export", exception = e)
            // ToastHelper gets the fixed prefix and the exception message as separate arguments;
            // e.message can be null for some exceptions.
            ToastHelper.showToast("Error exporting CSV: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
        }
    }
}
