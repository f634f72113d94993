/*
 * Refills the shared-group spinner for the team chosen in the team spinner. It loads that team's
 * group names off the main thread, then restores the last choice saved for that team.
 */
package app.map.team

import android.widget.ArrayAdapter
import android.widget.Spinner
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MapFragment.populatePoiSpinner(teamSpinner: Spinner, teams: List<TeamInfo>, poiSpinner: Spinner) {
    val selectedIndex = teamSpinner.selectedItemPosition

    // A missing or out-of-range selection, such as one on an empty team list, clears the group
    // spinner with an empty adapter.
    if (selectedIndex < 0 || selectedIndex >= teams.size) {
        val emptyAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, emptyList<String>())
        emptyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        poiSpinner.adapter = emptyAdapter
        return
    }

    val selectedTeam = teams[selectedIndex]

    val poiNames = withContext(Dispatchers.IO) {
        loadTeamPois(selectedTeam)
    }

    val poiAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, poiNames)
    poiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    poiSpinner.adapter = poiAdapter

    // Restore saved Shared POI group selection for this team.
    val savedPoiGroup = _settingsStorage.prefs.getString(
        "last_shared_poi_group_team_${selectedTeam.teamName}",
        ""
    ).ifEmpty { null }

    // A saved name that is no longer in poiNames is ignored, leaving the first item selected.
    if (savedPoiGroup != null && poiNames.contains(savedPoiGroup)) {
        poiSpinner.setSelection(poiNames.indexOf(savedPoiGroup))
    }
}
