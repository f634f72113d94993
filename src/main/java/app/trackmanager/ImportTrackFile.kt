/*
 * Imports a GPX file from a Uri into the given track group, then reloads the track list and the
 * map's track visibility. The import service is built from the fragment's group, track and point
 * DAOs plus its POI repository, and it runs on the IO dispatcher. Its result counts form one
 * summary toast.
 */
package app.trackmanager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import android.net.Uri
import android.widget.Toast
import app.gpx.GpxImportService
import app.log.AppLogger
import app.toast.ToastHelper
import com.calvivan.xopoz.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importTrackFile(uri: Uri, fragment: TrackManagerFragment, groupId: Int) {
    try {
        // The name is the text after the last slash of the Uri's last path segment, so
        // docs/ride.gpx gives ride.gpx. A Uri with no last segment falls back to track.gpx.
        val fileName = uri.lastPathSegment?.substringAfterLast("/") ?: "track.gpx"
        val gpxExporter = GpxImportService(
            fragment.requireContext(),
            fragment._database.trackGroupDao(),
            fragment._database.trackDao(),
            fragment._database.trackPointDao(),
            fragment._poiLocalRepo
        )
        val importResult = withContext(Dispatchers.IO) { writePointsToGpx(gpxExporter, uri, groupId, fileName) }
        val waypointInfo = if (importResult.waypointsImported > 0) {
            " + ${importResult.waypointsImported} waypoints as POI"
        } else ""
        // Success means at least one imported track. For example, 500 original points kept as 420
        // are shown as "420 points (500 original cleaned to 420)", plus any waypoints stored as
        // POIs.
        val message = if (importResult.tracksImported > 0) {
            "Imported ${importResult.totalPointsKept} points (${importResult.totalPointsOriginal} original cleaned to ${importResult.totalPointsKept})$waypointInfo"
        } else "Import failed — no valid track segments found"
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
        // Reloading runs even when no track was imported, and only a thrown exception skips it.
        // The map refresh is also skipped when the host activity is not MainActivity.
        fragment.loadTracks()
        (fragment.activity as? MainActivity)?.refreshTrackVisibility()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AppLogger.logger.error("TrackManagerFragment.performImport() error", e)
        ToastHelper.showToast("Import error: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
    }
}

/** The launch block the Java listeners start (their trailing continuation argument is unused). */
class ImportTrackFile(private val uri: Uri, private val fragment: TrackManagerFragment, private val groupId: Int, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = importTrackFile(uri, fragment, groupId)
}
