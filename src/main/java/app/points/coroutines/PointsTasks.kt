/*
 * Each class takes a job's arguments in its constructor and keeps all of them except the
 * continuation as private fields. In invoke it forwards them unchanged to one points function,
 * which is either a top-level function or a PointsFragment member. The CoroutineScope that invoke
 * receives is never read, so the called function decides its own threading. Parameter order
 * differs from class to class, with the continuation sometimes first and sometimes last, so a Java
 * caller must follow each constructor exactly.
 */
package app.points.coroutines

import android.net.Uri
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/*
 * The points jobs as the coroutine blocks that their Java listeners launch in the fragment's
 * scope (the listeners pass a trailing or leading null continuation, which is ignored); each
 * block runs the job's function.
 */

class ExportPointsBackup(private val fragment: PointsFragment, private val uri: Uri, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Nothing here catches errors, so any exception from exportPoints propagates out of invoke to
     * the launching coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) = fragment.exportPoints(uri)
}

class ExportPointsDialogCoroutine(private val fragment: PointsFragment, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = exportPointsDialogCoroutine(fragment)
}

/**
 * Needs only the fragment; unlike its neighbours, it carries no point, group or name.
 */
class RefreshPointsTask(private val fragment: PointsFragment, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ForceRefreshPoints(fragment)
}

class EditPointDialog(private val fragment: PointsFragment, private val poi: Poi, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = editPointDialog(fragment, poi)
}

class EditSharedPointDialogCoroutine(private val fragment: PointsFragment, private val poi: Poi, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = editSharedPointDialogCoroutine(fragment, poi)
}

class DeletePointTask(private val fragment: PointsFragment, private val poi: Poi, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = deletePointTask(fragment, poi)
}

class DeleteSharedPointTask(private val fragment: PointsFragment, private val poi: Poi, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = deleteSharedPointTask(fragment, poi)
}

/**
 * The continuation comes first here and the group comes before the fragment, which is the same
 * group-then-fragment order deleteSharedGroupTask receives.
 */
class DeleteSharedGroupTask(completion: Continuation<*>?, private val group: PoiGroup, private val fragment: PointsFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = deleteSharedGroupTask(group, fragment)
}

class UpdatePointTask(
    private val poi: Poi,
    private val name: String,
    private val description: String,
    private val radius: Int,
    private val fragment: PointsFragment,
    private val folder: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Forwards the six values in constructor order, so folder reaches updatePointTask last, after
     * the fragment.
     */
    override suspend fun invoke(scope: CoroutineScope) = updatePointTask(poi, name, description, radius, fragment, folder)
}

/**
 * newFolder comes before oldFolder, and both are Strings, so a call site that swaps them still
 * compiles but hands updateSharedPoint the folders reversed.
 */
class UpdateSharedPoint(
    private val poi: Poi,
    private val name: String,
    private val description: String,
    private val radius: Int,
    private val newFolder: String,
    private val oldFolder: String,
    private val fragment: PointsFragment,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        updateSharedPoint(poi, name, description, radius, newFolder, oldFolder, fragment)
}

/** A folder's new name and colour (the rename carries the colour too). */
class RenameGroupTask(
    private val oldName: String,
    private val newName: String,
    private val fragment: PointsFragment,
    private val color: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The fragment sits between newName and color in the constructor, but renameGroup receives
     * only oldName, newName and color, in that order.
     */
    override suspend fun invoke(scope: CoroutineScope) = fragment.renameGroup(oldName, newName, color)
}

/**
 * Takes the continuation as its first constructor argument; groupName and color reach the fragment
 * in that order.
 */
class UpdateGroupColorCoroutine(
    completion: Continuation<*>?,
    private val fragment: PointsFragment,
    private val groupName: String,
    private val color: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.updateGroupColorCoroutine(groupName, color)
}

class CreatePrivateGroupFlow(
    completion: Continuation<*>?,
    private val fragment: PointsFragment,
    private val name: String,
    private val color: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.createPrivateGroupFlow(name, color)
}

/**
 * Differs from CreatePrivateGroupFlow only by the TeamInfo, which it passes to the fragment ahead
 * of name and color.
 */
class CreateSharedGroupFlow(
    completion: Continuation<*>?,
    private val team: TeamInfo,
    private val fragment: PointsFragment,
    private val name: String,
    private val color: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.createSharedGroupFlow(team, name, color)
}

class DeleteFolderCoroutine(
    private val points: List<*>,
    private val fragment: PointsFragment,
    private val folderName: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * points is an untyped List<*> and is passed on without a cast or check, followed by
     * folderName.
     */
    override suspend fun invoke(scope: CoroutineScope) = fragment.deleteFolderCoroutine(points, folderName)
}

/** The folder's edit dialog (name and colour). */
class EditFolderCoroutine(private val fragment: PointsFragment, private val folderName: String, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Only the folder name is passed on; renameGroupDialog receives nothing else.
     */
    override suspend fun invoke(scope: CoroutineScope) = fragment.renameGroupDialog(folderName)
}
