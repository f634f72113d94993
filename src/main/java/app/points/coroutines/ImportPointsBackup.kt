package app.points.coroutines

import android.net.Uri
import android.widget.Toast
import app.logging.AppLogger
import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlin.coroutines.Continuation

/**
 * Reads a POI backup (the JSON PoiRoot that exportPoints writes) and merges it into the local
 * store the way a server root is merged; the next sync pushes what is new. The counts compare the
 * merged points with the local ones: new, newer, and the backup's other points.
 */
suspend fun importPoints(fragment: PointsFragment, uri: Uri): MergeResult = withContext(Dispatchers.IO) {
    val text = fragment.requireContext().contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
    val backup = Json { ignoreUnknownKeys = true }.decodeFromString(PoiRoot.serializer(), text)
    val local = fragment._poiLocalRepo.getPoiRoot()
    val merged = local.mergeRoot(backup)
    if (!fragment._poiLocalRepo.syncFromRoot(merged)) throw IllegalStateException("The points could not be saved")
    val localPoints = local.groups.flatMap { it.points }.associateBy { it.secId }
    val mergedPoints = merged.groups.flatMap { it.points }
    val imported = mergedPoints.count { it.secId !in localPoints }
    val updated = mergedPoints.count { point ->
        localPoints[point.secId]?.let { point.updatedAt.toTimestamp() > it.updatedAt.toTimestamp() } ?: false
    }
    val total = backup.groups.sumOf { it.points.size }
    MergeResult(imported, updated, (total - imported - updated).coerceAtLeast(0))
}

class ImportPointsBackup(private val fragment: PointsFragment, private val uri: Uri, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val result = importPoints(fragment, uri)
            AppLogger.info("Points backup imported from $uri: $result")
            Toast.makeText(
                fragment.requireContext(),
                "Imported ${result.imported} points, updated ${result.updated}, skipped ${result.skipped}",
                Toast.LENGTH_LONG
            ).show()
            fragment.refreshFragment()
        } catch (e: Exception) {
            AppLogger.error("Error importing points backup", e)
            Toast.makeText(fragment.requireContext(), "Error importing backup: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
