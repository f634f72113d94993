package app.export

import android.content.Context
import android.net.Uri
import com.calvivan.xopoz.model.PozCore
import data.AppContainer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ordering.PointComparator
import timber.log.Timber

/**
 * Exports the own location history as CSV, the twin of [GpxExporter.exportGpx]: one line per
 * position in time order, under a header line.
 */
class CsvExporter(private val context: Context) {

    /** The drawer's form, which also hands on the merged class's kind (6, the CSV exporter). */
    constructor(context: Context, kind: Int) : this(context)

    companion object {
        @JvmStatic
        fun csvFileName(): String = "xopoz_locations_${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())}.csv"

        @JvmStatic
        fun buildCsv(userName: String, points: List<PozCore>): String {
            val sb = StringBuilder("user,time,latitude,longitude,accuracy,battery\n")
            // A quote in the name is doubled, so the field stays one CSV value.
            val user = "\"" + userName.replace("\"", "\"\"") + "\""
            points.sortedWith(PointComparator(12)).forEach { poz ->
                sb.append(user).append(',').append(poz.timestamp.toIsoDateTime()).append(',')
                    .append(poz.latitude).append(',').append(poz.longitude).append(',')
                    .append(poz.accuracy).append(',').append(poz.batteryLevel).append('\n')
            }
            return sb.toString()
        }
    }

    /** False when there is no history to export or the write fails. */
    suspend fun exportCsv(uri: Uri, userName: String): Boolean = try {
        val locations = withContext(Dispatchers.IO) { AppContainer.getInstance().locationRepository.getAllLocations() }
        if (locations.isEmpty()) {
            Timber.w("No location history to export")
            false
        } else {
            val csv = buildCsv(userName, locations)
            withContext(Dispatchers.IO) {
                context.contentResolver.openOutputStream(uri)?.use { it.write(csv.toByteArray(Charsets.UTF_8)) }
            }
            Timber.d("Successfully exported ${locations.size} locations to CSV")
            true
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to export CSV file")
        false
    }
}
