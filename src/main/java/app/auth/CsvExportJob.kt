/*
 * Exports location data as CSV to a chosen Uri and reports the outcome with a toast. A short toast
 * means success, a long one means the exporter returned false, and a long error toast with the
 * exception message means something threw. ExportCsvCoroutine wraps the function as a suspend
 * block over a CoroutineScope and ignores both the scope and its completion argument.
 */
package app.auth

import android.net.Uri
import android.widget.Toast
import app.export.CsvExporter
import logging.AppLogger
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.UserProfile

internal suspend fun  runCsvExport(
    activity: MainActivity,
    uri: Uri,
) {
    try {
        val currentUser = MainUser.currentUser
        // Only displayName from this profile is passed to the exporter below.
        val userProfile =
            UserProfile(
                currentUser.secId,
                currentUser.displayName,
                currentUser.ticker,
                DateTime.nowIsoUtc(),
                true,
            )

        val csvExporter = CsvExporter(activity, 6)

        AppLogger.logger.d("Exporting CSV from navigation drawer to: $uri")

        // A false result is treated as no location data to export, which is what the toast below
        // tells the user.
        val success =
            csvExporter.exportCsv(
                uri,
                userProfile.displayName,
            )

        if (success) {
            Toast
                .makeText(
                    activity,
                    "CSV file exported successfully!",
                    Toast.LENGTH_SHORT,
                ).show()
            AppLogger.logger.d("CSV export from navigation drawer completed successfully")
        } else {
            Toast
                .makeText(
                    activity,
                    "Failed to export CSV file - no location data found",
                    Toast.LENGTH_LONG,
                ).show()
            AppLogger.logger.h("CSV export from navigation drawer failed - no data")
        }
    } catch (e: Exception) {
        // Any exception ends here, including one thrown while building the profile; the user sees
        // its message and the caller sees no error.
        AppLogger.logger.c("Error during CSV export from navigation drawer", arrayOf(), e)
        Toast
            .makeText(
                activity,
                "Error exporting CSV: ${e.message}",
                Toast.LENGTH_LONG,
            ).show()
    }
}

/** The drawer's CSV export result launches this block (Java passes a trailing null completion). */
class ExportCsvCoroutine(
    private val activity: MainActivity,
    private val uri: Uri,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = runCsvExport(activity, uri)
}
