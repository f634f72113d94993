/*
 * Handles a dialog's confirm button in one of three ways, chosen by mode: it parses typed
 * coordinates and moves the map there, saves a POI group's name and color, or renames and recolors
 * a team. The constructor slots are untyped, and each branch casts them to what its mode needs, so
 * callers must pass arguments in that mode's layout. Each branch checks the typed input first.
 * Input that fails the check keeps the dialog open and shows an error text or toast.
 */
package app.map.team

import adapter.ColorSpinnerAdapter
import android.app.AlertDialog
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.textfield.TextInputEditText
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment
import com.calvivan.xopoz.ui.points.PointsFragment
import com.calvivan.xopoz.ui.teams.TeamsFragment
import kotlinx.coroutines.launch
import logging.AppLogger
import org.osmdroid.util.GeoPoint

/**
 * Click handler for dialog buttons; [mode] selects the coordinate search (0),
 * the POI group edit (1) or the team edit (any other value).
 */
class ActionClickListener(
    private val nameInput: EditText,
    private val inputTwo: Any,
    private val spinner: Any,
    private val target: Any,
    private val subject: Any,
    private val dialogView: KeyEvent.Callback,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> { // SEARCH
                // In this mode, nameInput and inputTwo hold latitude and longitude, spinner is the
                // map fragment, target is the dialog, subject is the error text and dialogView is
                // the success text. These casts run before the try block, so a wrong argument
                // throws out of onClick.
                val latInput = nameInput as TextInputEditText
                val lngInput = inputTwo as TextInputEditText
                val fragment = spinner as MapFragment
                val dialog = target as androidx.appcompat.app.AlertDialog
                val errorText = subject as TextView
                val successText = dialogView as TextView
                AppLogger.logger.info("[USR-CLK] go to location")
                try {
                    // A null editor text becomes an empty string, so the parser always gets two
                    // non-null strings.
                    val latStr = latInput.text?.toString() ?: ""
                    val lngStr = lngInput.text?.toString() ?: ""
                    val result = CoordinateParser.parse(latStr, lngStr)
                    if (result.isValid) {
                        // The map is switched to FreeNav and that mode is applied before the
                        // camera animates to the typed point.
                        fragment.trackingMode = MapMode.FreeNav
                        fragment.applyMapMode()
                        val point = GeoPoint(result.latitude, result.longitude)
                        fragment.binding!!.mapView.controller.animateTo(point)
                        AppLogger.logger.info("Search: Navigated to location=" + "AVAILABLE")
                        dialog.dismiss()
                    } else {
                        // The parser's own message is shown and the success line is hidden, so
                        // only the error line is visible.
                        errorText.text = result.errorMessage
                        errorText.visibility = View.VISIBLE
                        successText.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    AppLogger.logger.error("Error processing coordinate search", e)
                    errorText.text = "Error processing coordinates"
                    errorText.visibility = View.VISIBLE
                    successText.visibility = View.GONE
                }
            }
            1 -> { // GROUP_MANAGE (Create/Edit POI Group)
                // In group mode, spinner is the color Spinner, inputTwo is its
                // ColorSpinnerAdapter, target is the edited group and subject is the
                // PointsFragment. The name is trimmed, so "  Base " is saved as "Base" and a blank
                // name counts as empty.
                val groupName = nameInput.text.toString().trim()
                val colorIndex = (spinner as Spinner).selectedItemPosition
                val colorHex = (inputTwo as ColorSpinnerAdapter).colorAt(colorIndex)
                if (groupName.isNotEmpty()) {
                    val fragment = subject as PointsFragment
                    val existingGroup = target as PoiGroup
                    // The update runs only if the name or the hex color differs. Saving a group
                    // named Base unchanged just closes the dialog.
                    val nameChanged = groupName != existingGroup.name
                    val colorChanged = colorHex != existingGroup.htmlColor
                    if (nameChanged || colorChanged) {
                        // The launch returns at once, so the dialog below is dismissed without
                        // waiting for updateGroup to finish.
                        fragment.lifecycleScope.launch {
                            fragment.updateGroup(existingGroup, groupName, colorHex)
                        }
                    }
                    (dialogView as AlertDialog).dismiss()
                } else {
                    Toast.makeText(
                        (subject as PointsFragment).requireContext(),
                        "Please enter a valid group name",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> { // EDIT_TEAM (Create/Edit Team)
                AppLogger.logger.info("[USR-CLK] edit team save")
                val newName = nameInput.text.toString().trim()
                val colorIndex = (spinner as Spinner).selectedItemPosition
                val newColor = Color.parseColor((inputTwo as ColorSpinnerAdapter).colorAt(colorIndex))
                if (newName.isNotEmpty()) {
                    val vm = (target as TeamsFragment)._teamsViewModel
                    val originalTeam = subject as TeamInfo
                    val secId = originalTeam.secId
                    val updatedTeams = vm.teamDevices
                    // The key is found by secId rather than by equality, because the stored
                    // TeamInfo may already differ in name or color.
                    val existing = updatedTeams.keys.firstOrNull { it.secId == secId }
                    if (existing != null) {
                        // Name and color are part of the copied key, so the old key is removed and
                        // the copy is reinserted with the same device list.
                        val updated = existing.copy(teamName = newName, color = newColor)
                        val devices = updatedTeams[existing]!!
                        updatedTeams.remove(existing)
                        updatedTeams[updated] = devices
                        // toMap publishes a new map instance, so observers get a separate snapshot
                        // rather than the map edited above.
                        vm.mutableTeams.value = updatedTeams.toMap()
                        // Update in-memory team info cache
                        val cache = vm.teamCacheDao
                        // The cache is kept in step: if it holds a list, only the entry with this
                        // secId is replaced; if it holds none, it is cleared.
                        val currentTeamInfo = cache.loadTeams()
                        if (currentTeamInfo != null) {
                            val updatedList = currentTeamInfo.map { teamEntry ->
                                when {
                                    teamEntry.secId == secId -> teamEntry.copy(teamName = newName, color = newColor)
                                    else -> teamEntry
                                }
                            }
                            cache.saveTeams(updatedList)
                            AppLogger.logger.info("Team updated: name=$newName, color=$newColor, teamInfoCache updated")
                        } else {
                            cache.clear()
                            AppLogger.logger.info("Team updated: name=$newName, color=$newColor, teamInfoCache cleared")
                        }
                        // The sync runs in the ViewModel's scope, so it can go on after the dialog
                        // and fragment are gone.
                        vm.viewModelScope.launch {
                            vm.syncTeamUpdate(secId, updated, newName)
                        }
                    }
                    (dialogView as AlertDialog).dismiss()
                } else {
                    Toast.makeText(
                        (target as TeamsFragment).requireContext(),
                        "Please enter a valid team name",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
