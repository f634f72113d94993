package app.map.team

import android.widget.ArrayAdapter
import android.widget.Spinner
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Populates a spinner with available POI group names
 *
 * @param spinner The spinner view to populate
 * @param selectedGroupName The currently selected group name
 */
suspend fun populateGroupSpinnerCoroutine(fragment: MapFragment, spinner: Spinner, selectedGroupName: String) {
    val availableGroups = withContext(Dispatchers.IO) {
        loadPoiGroupsCoroutine(fragment)
    }

    // "_Main" is shown as "Main" and other names are unchanged, so the positions still match
    // `availableGroups`.
    val groupNames = availableGroups.map { group ->
        if (group.name == "_Main") "Main" else group.name
    }

    val adapter = ArrayAdapter(
        fragment.requireContext(),
        android.R.layout.simple_spinner_item,
        groupNames
    )
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinner.adapter = adapter

    // Select current group
    val currentIndex = groupNames.indexOf(selectedGroupName)
    // With no match, the spinner keeps its default selection.
    if (currentIndex >= 0) {
        spinner.setSelection(currentIndex)
    }
}
