/*
 * Routes clicks from several dialogs and list rows to one behaviour chosen by the integer kind.
 * The behaviours are creating a shared collection, toggling a POI group folder, confirming server
 * deletion, copying a group ticket, joining or creating a team, deleting a team key, exporting a
 * track, and, for any other kind, toggling a track group. The four Any fields are cast in onClick
 * to the types each kind expects, so a constructor must store them in the order that kind reads
 * them. Team joining and creation are launched on the fragment's lifecycleScope, and server
 * deletion goes through a second confirmation dialog.
 */
package app.map.team

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.lifecycle.lifecycleScope
import app.location.SecureKeyStore
import app.logging.AppLogger
import app.remote.FormPartLambda
import app.settings.DeleteServersClickListener
import app.storage.MapServerStore
import app.teams.CreateTeamCoroutine
import app.teams.JoinTeamCoroutine
import app.trackmanager.TrackManagerFragment
import app.common.StringFormat
import app.common.ToastHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvivan.xopoz.dto.TrackDto
import com.calvivan.xopoz.dto.TrackGroupDto
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment
import com.calvivan.xopoz.ui.points.PointsFragment
import com.calvivan.xopoz.ui.settings.SettingsFragment
import com.calvivan.xopoz.ui.teams.TeamsFragment
import com.calvivan.xopoz.ui.test.TestFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Click handler shared by several dialogs and list rows; [kind] selects the action
 * and what the four captured values hold.
 */
class DialogClickListener private constructor(
    val kind: Int,
    val first: Any,
    val second: Any,
    val third: Any,
    val fourth: Any
) : View.OnClickListener {

    /**
     * Passes its arguments through unchanged, with kind moved to the end. The fourth value must be
     * a KeyEvent.Callback, which both views and dialogs are.
     */
    constructor(first: Any, second: Any, third: Any, fourth: KeyEvent.Callback, kind: Int) :
        this(kind, first, second, third, fourth)

    /**
     * For kind 0, the team list is stored third and the fragment fourth, so the stored order
     * differs from the parameter order.
     */
    constructor(
        teamSpinner: Spinner,
        groupSpinner: Spinner,
        fragment: MapFragment,
        teams: Ref.ObjectRef<List<TeamInfo>>
    ) : this(0, teamSpinner, groupSpinner, teams, fragment)

    /**
     * For kind 7, the spinner is stored first and the dialog fourth, matching the casts in the
     * export branch.
     */
    constructor(
        tracks: Ref.ObjectRef<List<TrackDto>>,
        trackSpinner: Spinner,
        fragment: TrackManagerFragment,
        dialog: AlertDialog
    ) : this(7, trackSpinner, fragment, tracks, dialog)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                AppLogger.log.d("[USR-CLK] create shared collection")
                val spinner = first as Spinner
                val entityToClose = fourth as MapFragment
                val spinnerPos = spinner.getSelectedItemPosition()
                // Both bounds are checked because the Ref's list is read at click time. For
                // example, position 2 with two teams fails the second check, and either failure
                // falls through to the toast.
                if (spinnerPos >= 0) {
                    val teams = (third as Ref.ObjectRef<*>).element as List<*>
                    if (spinnerPos < teams.size) {
                        val team = teams.get(spinnerPos) as TeamInfo 
                        val spinnerResult = team.secId 
                        val spinner2 = second as Spinner

                        val callback = FormPartLambda(entityToClose, spinner2, team, 1)
                        // Passes the selected team's secId and a callback to the fragment's
                        // collection dialog. Returning here skips the fallback toast.
                        entityToClose.showCreateCollectionDialog(false, spinnerResult, callback)
                        return
                    }
                }
                // Fallback
                val messagePrefix = "Please select a valid team first"
                ToastHelper.showToast(entityToClose, messagePrefix, Toast.LENGTH_SHORT)
            }

            1 -> {
                AppLogger.log.d(StringFormat.concat("[USR-CLK] toggle shared group: ", (first as PoiGroup).name))
                val fragment = second as PointsFragment
                val groupKey = third as String
                // Membership in expandedFolders and the content's visibility are flipped together
                // so they stay in step. A key in the set means the folder is open.
                val isExpanded = fragment.expandedFolders.contains(groupKey)
                val content = fourth as LinearLayout
                if (!isExpanded) {
                    fragment.expandedFolders.add(groupKey)
                    content.visibility = View.VISIBLE
                } else {
                    fragment.expandedFolders.remove(groupKey)
                    content.visibility = View.GONE
                }
                return
            }

            2 -> {
                AppLogger.log.d("[USR-CLK] delete servers confirm")
                
                // 1. Build Selected List
                val newList = ArrayList<Pair<*, *>>()
                (first as ArrayList<*>).forEach { element ->
                    val entry = element as Pair<*, *>
                    // Only servers that are checked and not read-only are selected. With three
                    // rows where two are checked and one of those is read-only, a single server is
                    // offered for deletion.
                    if ((entry.first as CheckBox).isChecked && !(entry.second as MapServer).isReadOnly) {
                        newList.add(entry)
                    }
                }
                val map = newList.map { 
                    it.second as MapServer 
                }
                val fragment = second as SettingsFragment
                
                // 2. Early Exit: Nothing selected
                if (map.isEmpty()) {
                    StringFormat.showToast(fragment, "Please select at least one server to delete", Toast.LENGTH_SHORT)
                    return 
                }
                
                // 3. Generate Message
                val currentId = fragment.settingsStorage.getSelectedMapServerId()
                
                // Records whether the currently selected server is among those to delete. The flag
                // picks the longer warning message and is also passed to
                // DeleteServersClickListener.
                val any = if(map.isEmpty()) false else map.any { it.id == currentId }

                val serverNames = map.joinToString(", ") { it.name }

                val msg = if (any) {
                    "Delete ${map.size} server(s): $serverNames?\n\nThis includes the currently selected server. Selection will reset to the first available server."
                } else {
                    "Delete ${map.size} server(s): $serverNames?"
                }
                
                // 4. Show Dialog
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Confirm Deletion") 
                    .setMessage(msg) 
                    .setPositiveButton("Delete", DeleteServersClickListener(
                            map, 
                            third as MapServerStore, 
                            any, 
                            fragment, 
                            fourth as AppCompatAlertDialog
                    ))
                    .setNegativeButton("Cancel", null) 
                    .show()
                return
            }
            3 -> {
                AppLogger.log.d(StringFormat.concat("[USR-CLK] share group ticket: ", (first as TeamInfo).teamName))
                // The ticket text to copy
                val messageText = third as String
                val avatar = second as TeamsFragment

                // Copy to clipboard
                Toast.makeText(
                    avatar.requireContext(),
                    "Group ticket copied to clipboard",
                    Toast.LENGTH_SHORT
                ).show()
                val clipboard = avatar.requireContext().getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager
                // The copied text is the raw ticket string held in third. The ticket dialog is
                // dismissed only after the clip has been set.
                val clip = ClipData.newPlainText("Group Ticket", messageText)
                clipboard.setPrimaryClip(clip)

                val dialogGroup = fourth as AlertDialog
                dialogGroup.dismiss()
                return
            }
            4 -> {
                val dialog = fourth as AlertDialog
                AppLogger.log.d("[USR-CLK] join team confirm")
                val editText = first as EditText
                val teamTicket = ToastHelper.trimmedText(editText)
                val context = second as TeamsFragment
                val envData = context._envData

                // A parse exception is logged and treated like a null result, so any malformed
                // ticket ends in the same invalid-format toast.
                val teamInfo = try {
                    Krypto.parseGroupTicket(teamTicket)
                } catch (e: Exception) {
                    AppLogger.log.e("Failed to parse group ticket", emptyArray(), e)
                    null
                }

                if (teamInfo == null) {
                    Toast.makeText(
                        context.requireContext(),
                        "Invalid group ticket format. Please check and try again.",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }

                // The parsed ticket yields the team id and its key. A blank id is rejected before
                // anything is stored.
                val teamId = teamInfo.first
                val teamKey = teamInfo.second

                if (teamId.isBlank()) {
                    Toast.makeText(
                        context.requireContext(),
                        "Invalid team ID in group ticket",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Save the team key
                try {
                    // The key is saved before the join request starts. If saving throws, the user
                    // sees the error and no request is made.
                    envData.saveTeamKey(teamId, teamKey)
                } catch (e: Exception) {
                    Toast.makeText(context.requireContext(), "Error joining team: ${e.message}", Toast.LENGTH_LONG).show()
                    return
                }
 
                val btnConfirm = third as Button

                // Disabling the button and changing its label stop a second tap from launching
                // another join. The catch restores both if the launch itself throws.
                btnConfirm.isEnabled = false
                btnConfirm.text = "Joining..."

                try {
                    context.lifecycleScope.launch(
                            block = JoinTeamCoroutine(context, teamId, dialog, btnConfirm)
                    )
                } catch (e: Exception) {
                    btnConfirm.isEnabled = true
                    btnConfirm.text = "Join Team"
                    AppLogger.log.e("Failed to initiate join team request", emptyArray(), e)
                }
                return
            }
            5 -> {
                AppLogger.log.d("[USR-CLK] create team confirm")
                val editText = first as EditText
                val teamName = ToastHelper.trimmedText(editText)
                val shareLocation = (second as CheckBox).isChecked
                val context = third as TeamsFragment

                // Checks run in order, the name first and then the location-sharing consent. Each
                // failure shows a toast and returns without dismissing the dialog, so the input
                // can be corrected.
                if (teamName.isEmpty()) {
                    Toast.makeText(
                        context.requireContext(),
                        "Please enter a team name",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                if (!shareLocation) {
                    Toast.makeText(
                        context.requireContext(),
                        "Please accept to share your position with team members",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // The dialog is not dismissed here; it is passed to CreateTeamCoroutine together
                // with the trimmed name.
                context.lifecycleScope.launch(
                    block = CreateTeamCoroutine(context, teamName, fourth as AlertDialog)
                )
                return
            }
            6 -> {
                val info = first as TeamInfo
                AppLogger.log.d(ToastHelper.concat("[USR-CLK] delete team key: ", info.teamName, " (", info.secId, ")"))
                // deleteTeamKey reports whether a key was removed. Only on true is the row's
                // button relabelled and disabled, so it cannot be pressed again.
                val deleted = (second as SecureKeyStore).deleteTeamKey(info.secId)
                val fragment = third as TestFragment
                if (deleted) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "Key deleted for '${info.teamName}'",
                        Toast.LENGTH_SHORT
                    ).show()
                    val button = fourth as Button
                    button.text = "(no key)"
                    button.isEnabled = false
                } else {
                    Toast.makeText(
                        fragment.requireContext(),
                        "No key found for '${info.teamName}'",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }
            7 -> {
                AppLogger.log.d("[USR-CLK] export-track-confirm")
                val tracks = (third as Ref.ObjectRef<*>).element as List<*>
                if (tracks.isNotEmpty()) {
                    // The spinner position indexes the list currently held in the Ref. Nothing
                    // happens when that list is empty, and the dialog stays open.
                    val track = tracks[(first as Spinner).selectedItemPosition] as TrackDto
                    val fragment = second as TrackManagerFragment
                    // The track is stored on the fragment before the export launcher starts. The
                    // launcher receives the track name with ".gpx" appended, so "Ridge Walk"
                    // becomes "Ridge Walk.gpx".
                    fragment.trackToExport = track
                    (fourth as AlertDialog).dismiss()
                    val fileName = track.name + ".gpx"
                    fragment.exportLauncher.launch(fileName)
                }
                return
            }
             
            else -> {
                    // Every kind not matched above toggles a track group, and expandedGroupIds
                    // records which groups are open. The state read before the toggle drives the
                    // views: opening shows the content and turns the arrow to 180 degrees, while
                    // closing hides it and resets the arrow to 0.
                    val selected = first as TrackManagerFragment
                    val item = second as TrackGroupDto
                    val isCurrentlyExpanded = selected.expandedGroupIds.contains(item.id)
                    AppLogger.log.d("[USR-CLK] group-expand id=${item.id} expanded=${!isCurrentlyExpanded}")
                    if (!isCurrentlyExpanded) {
                        selected.expandedGroupIds.add(item.id)
                    } else {
                        selected.expandedGroupIds.remove(item.id)
                    }
                    (third as LinearLayout).visibility = if (isCurrentlyExpanded) View.GONE else View.VISIBLE
                    (fourth as ImageView).rotation = if (isCurrentlyExpanded) 0f else 180f
                }
        }
    }
}
