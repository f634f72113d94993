/*
 * Runs as a coroutine because it reads the private groups on the IO dispatcher before any view is
 * shown. Views are looked up once from the inflated layout and captured by the local closures and
 * listeners. The local selectedTab variable is shared between switchTab and the create button, so
 * creation follows whichever tab is current when the button is pressed. The shared-group spinner
 * is filled by populatePoiSpinner in separate lifecycleScope coroutines, both at setup and on each
 * team change. Saving and group handling are left to createPoiFromDialog and the two group-button
 * handlers, which receive the spinners and the team list.
 */
package app.map.team

import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.common.ToastHelper
import app.log.AppLogger
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * POI creation dialog. Builds the tabbed (Private / Shared) dialog, fills the private
 * group spinner from the local POI repository and the team spinner from the team cache,
 * restores the last choices saved in settings, wires the tab switch and the buttons,
 * and shows the dialog.
 */
suspend fun MapFragment.showPoiDialog(core: PozCore) {
    // Inflated without a parent because the dialog builder attaches it through setView. Every
    // lookup below goes against this view, not the fragment binding.
    val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_poi_create, null)

    val tabPrivate = dialogView.findViewById<TextView>(R.id.tab_private)
    val tabTeamShared = dialogView.findViewById<TextView>(R.id.tab_team_shared)
    val layoutPrivate = dialogView.findViewById<LinearLayout>(R.id.layout_private_poi)
    val layoutTeamShared = dialogView.findViewById<LinearLayout>(R.id.layout_team_shared_poi)
    val spinnerPrivateGroup = dialogView.findViewById<Spinner>(R.id.spinner_private_group)
    val private_positive = dialogView.findViewById<Button>(R.id.positive_button)
    val etPrivateLimit = dialogView.findViewById<EditText>(R.id.et_private_poi_limit)
    val etPrivateRadius = dialogView.findViewById<EditText>(R.id.et_private_poi_radius)
    val spinnerTeam = dialogView.findViewById<Spinner>(R.id.spinner_team)
    val spinnerSharedGroup = dialogView.findViewById<Spinner>(R.id.spinner_shared_group)
    val sharedNegative = dialogView.findViewById<Button>(R.id.shared_negative_button)
    val etSharedPoiName = dialogView.findViewById<EditText>(R.id.et_shared_poi_name)
    val etSharedRadius = dialogView.findViewById<EditText>(R.id.et_shared_poi_radius)

    // Both radius fields start with the same default text. createPoiFromDialog reads whatever the
    // fields hold when create is pressed.
    etPrivateRadius.setText("50")
    etSharedRadius.setText("50")

    // Captured by switchTab and by the create button's lambda, so the handler sees the tab that is
    // current at click time, not the one current when the listener was attached.
    var selectedTab = "private"

    // Highlights the chosen tab and shows only its layout
    fun switchTab(tab: String) {
        selectedTab = tab
        // Only "private" and "shared" change the views. Any other string still updates selectedTab
        // and is logged, but leaves both layouts and tab colours as they were.
        when (tab) {
            "private" -> {
                tabPrivate.setBackgroundResource(R.drawable.tab_selector)
                tabPrivate.setTextColor(resources.getColor(android.R.color.white, null))
                tabTeamShared.setBackgroundColor(resources.getColor(R.color.grey, null))
                tabTeamShared.setTextColor(resources.getColor(R.color.dark_text_secondary, null))
                layoutPrivate.visibility = View.VISIBLE
                layoutTeamShared.visibility = View.GONE
            }
            "shared" -> {
                tabTeamShared.setBackgroundResource(R.drawable.tab_selector)
                tabTeamShared.setTextColor(resources.getColor(android.R.color.white, null))
                tabPrivate.setBackgroundColor(resources.getColor(R.color.grey, null))
                tabPrivate.setTextColor(resources.getColor(R.color.dark_text_secondary, null))
                layoutPrivate.visibility = View.GONE
                layoutTeamShared.visibility = View.VISIBLE
            }
        }
        AppLogger.logger.log("POI Dialog: Switched to tab: $tab")
    }

    tabPrivate.setOnClickListener { switchTab("private") }
    tabTeamShared.setOnClickListener { switchTab("shared") }

    // The repository read runs on IO, and the filter runs back on the caller's context. Only
    // private groups reach this spinner, while shared groups are listed per team by
    // populatePoiSpinner.
    val primaryGroups = withContext(Dispatchers.IO) { loadAllGroups() }.filter { it.isPrivate }
    // "_Main" is shown as "Main", and the saved choice is matched against these display names, not
    // the stored names. With no private group yet, "Main" is offered: savePoi creates "_Main" then.
    val groupNames = primaryGroups.map { if (it.name == "_Main") "Main" else it.name }.ifEmpty { listOf("Main") }
    val privateGroupAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, groupNames)
    privateGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinnerPrivateGroup.adapter = privateGroupAdapter

    val lastPrivatePoiGroup = _settingsStorage.prefs.getString(
        "last_private_poi_group",
        ""
    ).ifEmpty { null }

    // A saved name that is not among the display names leaves the spinner on its default first
    // item.
    if (lastPrivatePoiGroup != null && groupNames.contains(lastPrivatePoiGroup)) {
        spinnerPrivateGroup.setSelection(groupNames.indexOf(lastPrivatePoiGroup))
    }

    val teams: List<TeamInfo>
    val teamNames: List<String>
    // A null or empty cache gives empty lists and a toast, but the dialog still opens with nothing
    // to pick on the shared tab.
    val cachedTeams = _teamInfoCache.loadTeams()
    if (!cachedTeams.isNullOrEmpty()) {
        teams = cachedTeams
        teamNames = cachedTeams.map { it.teamName }
    } else {
        ToastHelper.show(this, "No teams available", android.widget.Toast.LENGTH_SHORT)
        teamNames = emptyList()
        teams = emptyList()
    }

    val teamAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, teamNames)
    teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinnerTeam.adapter = teamAdapter

    // Preselect the first team that has a saved shared group
    val lastTeamWithPoi = teams.indexOfFirst { team ->
        val saved = _settingsStorage.prefs.getString(
            "last_shared_poi_group_team_${team.teamName}", "")
        // The first team in cache order that has any saved shared group wins. For example, with
        // teams A, B and C where only B and C have saved groups, index 1 is chosen.
        saved.isNotEmpty()
    }
    val validIndex = if (lastTeamWithPoi >= 0) lastTeamWithPoi else 0
    // When nothing matches, indexOfFirst gives -1 and 0 is used. This size check then skips
    // setSelection when there are no teams.
    if (validIndex < teamNames.size) {
        spinnerTeam.setSelection(validIndex)
    }

    // Each team change relaunches populatePoiSpinner, which reads the spinner's current position
    // rather than the position argument.
    spinnerTeam.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            lifecycleScope.launch { populatePoiSpinner(spinnerTeam, teams, spinnerSharedGroup) }
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    // Fills the group spinner for the initial team. It suspends on IO, so the spinner can still be
    // empty when the dialog first appears.
    lifecycleScope.launch { populatePoiSpinner(spinnerTeam, teams, spinnerSharedGroup) }

    // Called after the adapters and listeners are set, so the dialog opens on the private tab
    // whatever the layout's initial visibility is.
    switchTab("private")

    val dialog = MaterialAlertDialogBuilder(requireContext()).apply {
        setView(dialogView)
        setCancelable(true)
    }.create()
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

    // These buttons live inside the custom view, so they are wired directly and are not given the
    // dialog, unlike the create button.
    private_positive.setOnClickListener { onPrivateGroupButtonClicked(spinnerPrivateGroup) }
    sharedNegative.setOnClickListener { onSharedGroupButtonClicked(spinnerTeam, spinnerSharedGroup, teams) }

    dialogView.findViewById<Button>(R.id.btn_poi_create).setOnClickListener {
        // Receives the fields of both tabs and the dialog, and uses selectedTab to decide which
        // set to read.
        createPoiFromDialog(
            selectedTab, etPrivateLimit, etPrivateRadius, spinnerPrivateGroup, core, dialog,
            etSharedPoiName, etSharedRadius, spinnerTeam, teams, spinnerSharedGroup
        )
    }

    dialog.show()
}
