package app.points.coroutines

import android.widget.Toast
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun shareGroupUpdate(
    f: PointsFragment,
    group: PoiGroup,
    name: String,
    description: String
) {
    // Update local DB
    val updated = withContext(Dispatchers.IO) { f._poiLocalRepo.updateGroup(group.secId, name, description) }
    // A failed local update stops here, so the server is never contacted.
    if (!updated) {
        Toast.makeText(f.requireContext(), "Failed to update shared group", Toast.LENGTH_SHORT).show()
        return
    }
    // Find the updated group from DB and push update to server (use IO to read groups)
    val groups = withContext(Dispatchers.IO) { f._poiLocalRepo.getAllGroups() }
    // Re-read so the server gets the stored values; a missing group skips the push but success is
    // still reported.
    val updatedGroup = groups.firstOrNull { it.secId == group.secId }
    if (updatedGroup != null) {
        f._poiLocalRepo.pushGroupUpdate(f._apiService, updatedGroup)
    }
    // refresh local view
    f.loadSharedData()
    Toast.makeText(f.requireContext(), "Shared group updated", Toast.LENGTH_SHORT).show()
}
