/*
 * Checks a requested collection name against the groups in the fragment's local POI repository
 * and, if it is free, creates it through lookupPoi, reporting the outcome by toast. The repository
 * read and the create call run on Dispatchers.IO, while toasts, the success callback and dialog
 * dismissal run in the caller's coroutine context. CreateCollectionAction wraps the same call as a
 * suspend lambda that a coroutine launcher can take.
 */
package app.map.team

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.util.ToastHelper
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a new collection (private or shared) unless one with the same name already exists
 */
suspend fun createCollectionAction(
    isPrivate: Boolean,
    name: String,
    fragment: MapFragment,
    onSuccess: (String) -> Unit,
    dialog: AlertDialog,
    currentTeamSecId: String?
) {
    val existingGroups = withContext(Dispatchers.IO) {
        fragment._poiLocalRepo.getAllGroups()
    }
    
    // Private names must be unique among all private groups and may not be the reserved "_Main".
    // Shared names clash only within the same team, so a shared "Trails" under one teamSecId does
    // not block "Trails" under another.
    val alreadyExists = if (isPrivate) {
        existingGroups.any { it.isPrivate && it.name == name } || 
        name == "_Main"
    } else {
        existingGroups.any { !it.isPrivate && it.name == name && it.teamSecId == currentTeamSecId }
    }

    if (!alreadyExists) {
        val success = withContext(Dispatchers.IO) {
            lookupPoi(isPrivate, fragment, name, currentTeamSecId)
        }
        if (success) {
            val type = if (isPrivate) "Private" else "Shared"
            Toast.makeText(
                fragment.requireContext(),
                "$type collection '$name' created",
                Toast.LENGTH_SHORT
            ).show()
            // The callback gets the name before the dialog closes. On failure or a duplicate, the
            // dialog stays open so the name can be edited.
            onSuccess(name)
            dialog.dismiss()
        } else {
            ToastHelper.showToast(fragment, "Failed to create collection", Toast.LENGTH_SHORT)
        }
    } else {
        val type = if (isPrivate) "private" else "shared"
        Toast.makeText(
            fragment.requireContext(),
            "$type collection '$name' already exists",
            Toast.LENGTH_SHORT
        ).show()
    }
}

/** The coroutine block of [createCollectionAction] (CreateCollectionListener launches it from Java). */
class CreateCollectionAction(
    private val isPrivate: Boolean,
    private val name: String,
    private val fragment: MapFragment,
    private val onSuccess: (String) -> Unit,
    private val dialog: AlertDialog,
    private val currentTeamSecId: String?,
    completion: kotlin.coroutines.Continuation<*>?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) =
        createCollectionAction(isPrivate, name, fragment, onSuccess, dialog, currentTeamSecId)
}
