/*
 * Exports location data as GPX to a Uri picked from the navigation drawer, with the same toasts
 * and logging as the CSV export. A short toast means success, a long toast means the exporter
 * returned false, and a long toast with the exception message means something threw.
 * ExportGpxCoroutine lets the drawer launch this as a suspend block and ignores the given
 * CoroutineScope.
 */
package app.auth

import android.net.Uri
import android.widget.Toast
import app.export.GpxExporter
import logging.AppLogger
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.UserProfile

internal suspend fun  runGpxExport(
    activity: MainActivity,
    uri: Uri,
) {
    try {
        // MainUser.currentUser is read inside the try, so a failure here is reported to the user
        // as an export error toast.
        val currentUser = MainUser.currentUser
        val userProfile =
            UserProfile(
                currentUser.secId,
                currentUser.displayName,
                currentUser.ticker,
                DateTime.nowIsoUtc(),
                true,
            )

        val gpxExporter = GpxExporter(activity)

        AppLogger.logger.d("Exporting GPX from navigation drawer to: $uri")

        // Only the profile's display name is handed to the exporter; false means no location data
        // was found.
        val success = gpxExporter.exportGpx(uri, userProfile.displayName)

        if (success) {
            Toast
                .makeText(
                    activity,
                    "GPX file exported successfully!",
                    Toast.LENGTH_SHORT,
                ).show()
            AppLogger.logger.d("GPX export from navigation drawer completed successfully")
        } else {
            Toast
                .makeText(
                    activity,
                    "Failed to export GPX file - no location data found",
                    Toast.LENGTH_LONG,
                ).show()
            AppLogger.logger.h("GPX export from navigation drawer failed - no data")
        }
    } catch (e: Exception) {
        AppLogger.logger.c("Error during GPX export from navigation drawer", arrayOf(), e)
        Toast
            .makeText(
                activity,
                "Error exporting GPX: ${e.message}",
                Toast.LENGTH_LONG,
            ).show()
    }
}

/** The drawer's GPX export result launches this block (Java passes a trailing null completion). */
class ExportGpxCoroutine(
    private val activity: MainActivity,
    private val uri: Uri,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = runGpxExport(activity, uri)
}
