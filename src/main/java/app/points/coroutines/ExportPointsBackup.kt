/*
 * Writes the fragment's local points to a user-chosen document as a pretty-printed JSON backup.
 * The root is read on the IO dispatcher via syncPoints, encoded with the PoiRoot serializer and
 * written through the content resolver, while toasts and logging run in the lifecycle coroutine.
 */
package app.points.coroutines

import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.ui.points.PointsFragment
import helpers.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import logging.AppLogger

fun PointsFragment.exportPoints(uri: Uri) {
    lifecycleScope.launch {
        try {
            val localRoot = withContext(Dispatchers.IO) { syncPoints(this@exportPoints) }
            // An empty groups list ends the export here with a toast and no file write.
            if (localRoot.groups.isEmpty()) {
                Toast.makeText(
                    requireContext(),
                    "No points data found",
                    Toast.LENGTH_SHORT
                ).show()
                return@launch
            }
            
            val backupJson = Json { prettyPrint = true }.encodeToString(
                PoiRoot.serializer(),
                localRoot
            )
            
            // The use block closes the output stream even when the write throws, and that
            // exception then reaches the catch below.
            requireContext().contentResolver.openOutputStream(uri)?.use { outputStream ->
                outputStream.write(backupJson.toByteArray())
            }
            
            Toast.makeText(
                requireContext(),
                "Points backup exported successfully",
                Toast.LENGTH_SHORT
            ).show()
            
            AppLogger.logger.debug("Points backup exported to: $uri")
        } catch (e: Exception) {
            // Any read, encode or write failure is logged here and shown as a short toast.
            AppLogger.logger.error("Error exporting points to file", e)
            ToastHelper.show(this@exportPoints, "Error exporting backup", Toast.LENGTH_SHORT)
        }
    }
}
