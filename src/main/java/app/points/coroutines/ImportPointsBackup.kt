package app.points.coroutines

import android.net.Uri
import android.widget.Toast
import app.logging.AppLogger
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlin.coroutines.Continuation

/**
 * Reads a POI backup (the JSON PoiRoot that exportPoints writes) and restores it point by point
 * (MergeResult): a point the store lacks is imported, a point newer in the backup replaces the
 * stored one, any other is skipped; a group the store lacks comes back whole. The restored groups
 * are stamped now, so the sync that follows pushes them.
 */
suspend fun importPoints(fragment: PointsFragment, uri: Uri): MergeResult = withContext(Dispatchers.IO) {
    val text = fragment.requireContext().contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
    val backup = Json { ignoreUnknownKeys = true }.decodeFromString(PoiRoot.serializer(), text)
    val local = fragment._poiLocalRepo.getPoiRoot()
    val localGroups = local.groups.associateBy { it.secId to it.ownerSecId }
    var imported = 0
    var updated = 0
    var skipped = 0
    val restored = backup.groups.map { group ->
        val stored = localGroups[group.secId to group.ownerSecId]
        val points = stored?.points.orEmpty().associateByTo(LinkedHashMap()) { it.secId }
        for (point in group.points) {
            val old = points[point.secId]
            when {
                old == null -> imported++
                point.updatedAt.toTimestamp() > old.updatedAt.toTimestamp() -> updated++
                else -> { skipped++; continue }
            }
            points[point.secId] = point
        }
        (stored ?: group).copy(points = points.values.toList(), updatedAt = DateTime.now())
    }
    val keys = restored.map { it.secId to it.ownerSecId }.toSet()
    val root = PoiRoot(local.groups.filter { (it.secId to it.ownerSecId) !in keys } + restored)
    if (!fragment._poiLocalRepo.syncFromRoot(root)) throw IllegalStateException("The points could not be saved")
    MergeResult(imported, updated, skipped)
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
            fragment.syncPrivateData()
        } catch (e: Exception) {
            AppLogger.error("Error importing points backup", e)
            Toast.makeText(fragment.requireContext(), "Error importing backup: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
