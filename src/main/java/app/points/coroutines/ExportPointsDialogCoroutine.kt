/*
 * Checks on the IO dispatcher whether any points are stored; if any are, it opens the fragment's
 * JSON file picker with a dated default name. No file is written here. An empty store gives a
 * toast, and any exception is logged and reported with a toast.
 */
package app.points.coroutines

import android.widget.Toast
import app.log.AppLogger
import app.toast.ToastHelper
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportPointsDialogCoroutine(fragment: PointsFragment) {
    try {
        val pointsList = withContext(Dispatchers.IO) {
            exportPoiListLoader(fragment)
        }

        if (pointsList.isEmpty()) {
            Toast.makeText(fragment.requireContext(), "No points to export", Toast.LENGTH_SHORT).show()
            return
        }

        val fileName = "xopoz_poi_${DateTime.now().toIsoDate()}.json"
        fragment.jsonFilePicker.launch(fileName)
    } catch (e: Exception) {
        AppLogger.logger.error("Error showing export dialog", e)
        ToastHelper.show(fragment, "Error starting export", Toast.LENGTH_SHORT)
    }
}
