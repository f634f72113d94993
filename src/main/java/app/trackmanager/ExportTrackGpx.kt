/*
 * Writes one track's stored points to a GPX document at a caller-chosen Uri and reports the
 * outcome by toast. Points are read on the IO dispatcher and then written there by GpxExporter,
 * while the toasts run in the calling context.
 */
package app.trackmanager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

import android.net.Uri
import android.widget.Toast
import app.export.GpxExporter
import app.log.AppLogger
import app.toast.ToastHelper
import com.calvivan.xopoz.dto.TrackDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportTrackGpx(fragment: TrackManagerFragment, track: TrackDto, uri: Uri) {
    try {
        val points = withContext(Dispatchers.IO) { loadTrackPoints(fragment, track) }
        // An empty track stops here, so no file is written and no exporter is built.
        if (points.isEmpty()) {
            Toast.makeText(fragment.requireContext(), "Track has no points to export", Toast.LENGTH_SHORT).show()
            return
        }
        val gpxExporter = GpxExporter(fragment.requireContext())
        val success = withContext(Dispatchers.IO) { gpxExporter.exportTrackToUri(track, points, uri) }
        // The count shown is the number of points loaded; for example, 120 points gives "Exported
        // 120 points to GPX".
        val message = if (success) "Exported ${points.size} points to GPX" else "Export failed"
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AppLogger.logger.error("TrackManagerFragment.performExport() error", e)
        ToastHelper.showToast("Export error: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
    }
}

/** The launch block the Java listeners start (their trailing continuation argument is unused). */
class ExportTrackGpx(private val fragment: TrackManagerFragment, private val track: TrackDto, private val uri: Uri, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = exportTrackGpx(fragment, track, uri)
}
