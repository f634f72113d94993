package app.map.team

import android.widget.Toast
import app.logging.AppLogger
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.ui.map.MapFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The POI dialog's private POI (PoiDialogConfirmListener): saved at the dialog's position in the
 * chosen private collection, then shown on the map and pushed to the server, as
 * [createSharedPoiTask] does for a team's POI.
 */
class AddCustomPoiCoroutine(
    private val radius: Int,
    completion: Continuation<*>?,
    private val core: PozCore,
    private val fragment: MapFragment,
    private val name: String,
    private val groupName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val poi = withContext(Dispatchers.IO) {
                fragment._poiLocalRepo.savePoi(core.latitude, core.longitude, radius, groupName, name)
            }
            Toast.makeText(fragment.requireContext(), "POI '${poi.name}' created", Toast.LENGTH_SHORT).show()
            val groups = withContext(Dispatchers.IO) { loadAllPoiGroups(fragment) }
            fragment.poiGroups = groups
            groups.firstOrNull { group -> group.points.any { it.secId == poi.secId } }?.let { group ->
                fragment._poiLocalRepo.pushPoiCreate(fragment._apiXopoz, group.secId, poi)
            }
            fragment.updatePoiDisplay()
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to create POI", e)
            Toast.makeText(fragment.requireContext(), "Failed to create POI: " + e.message, Toast.LENGTH_LONG).show()
        }
    }
}
