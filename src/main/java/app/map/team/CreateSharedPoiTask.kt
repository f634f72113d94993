/*
 * Creates a team-shared POI at a fixed point, reports it, then pushes it to the remote API under
 * the group that now holds it. Saving and reloading groups run on the IO dispatcher, while toasts,
 * fragment state and the dialog are touched on the caller's dispatcher. The class wraps the same
 * call as a suspend lambda object that carries its arguments.
 */
package app.map.team

import android.widget.Toast
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * Create the POI on a background thread, show a toast with the result,
 * reload the POI groups and the POI display, and dismiss [dialog].
 */
suspend fun createSharedPoiTask(
    fragment: MapFragment,
    collection: String,
    team: TeamInfo,
    dialog: androidx.appcompat.app.AlertDialog,
    core: PozCore,
    type: Int,
    poiName: String
) {
    // Any exception from saving, reloading or pushing lands in the catch and keeps the dialog
    // open. A failure after the success toast therefore shows both toasts.
    try {
        val newPoi = withContext(Dispatchers.IO) {
            createPoiAtLocation(fragment, core, type, collection, poiName, team)
        }

        Toast.makeText(
            fragment.requireContext(),
            "Shared POI '${newPoi.name}' created in '$collection' for team '${team.teamName}'",
            Toast.LENGTH_LONG
        ).show()

        AppLogger.logger.debug("Created shared POI: ${newPoi.name} in collection '$collection' for team '${team.teamName}'")

        // Reload groups off-thread, then hand the new POI and its group to the API.
        val groups: List<PoiGroup> = withContext(Dispatchers.IO) {
            loadAllPoiGroups(fragment)
        }
        fragment.poiGroups = groups

        // The group is found by the new POI's secId in the reloaded list. If no group holds it,
        // the push is skipped, but the display still refreshes and the dialog still closes.
        val targetGroup = groups.firstOrNull { group ->
            group.points.any { it.secId == newPoi.secId }
        }
        if (targetGroup != null) {
            fragment._poiLocalRepo.pushPoiCreate(
                fragment._apiXopoz,
                targetGroup.secId,
                newPoi
            )
        }
        fragment.updatePoiDisplay()
        dialog.dismiss()
    } catch (e: Exception) {
        AppLogger.logger.error("Failed to create shared POI", e)
        Toast.makeText(
            fragment.requireContext(),
            "Failed to create shared POI: " + e.message,
            Toast.LENGTH_LONG
        ).show()
    }
}

/** The coroutine block of [createSharedPoiTask] (PoiDialogConfirmListener launches it from Java). */
class CreateSharedPoiTask(
    private val fragment: MapFragment,
    private val collection: String,
    private val team: TeamInfo,
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val core: PozCore,
    private val type: Int,
    private val poiName: String,
    completion: kotlin.coroutines.Continuation<*>?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; each call runs the whole task again with the captured
     * arguments.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) =
        createSharedPoiTask(fragment, collection, team, dialog, core, type, poiName)
}
