package app.map.team

import android.widget.ArrayAdapter
import android.widget.Spinner
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Populate [spinner] from the team's POI group list and pre-select
 * [groupName] if it matches one of the loaded groups.
 */
suspend fun populateGroupSpinner(
    fragment: MapFragment,
    spinner: Spinner,
    groupName: String,
    team: TeamInfo
) {
    // The repository is read on IO, and the adapter is then set in the caller's context, which
    // must be the main thread.
    val groups = withContext(Dispatchers.IO) { loadTeamPoisJob(fragment, team) }
    val adapter = ArrayAdapter(fragment.requireContext(), android.R.layout.simple_spinner_item, groups)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinner.adapter = adapter
    // The match is exact and case-sensitive. No match or an empty list leaves the spinner's
    // default selection.
    val index = groups.indexOf(groupName)
    if (index >= 0) spinner.setSelection(index)
}

/** The coroutine block of [populateGroupSpinner] (FormPartLambda launches it from Java). */
class PopulateGroupSpinner(
    private val fragment: MapFragment,
    private val spinner: Spinner,
    private val groupName: String,
    private val team: TeamInfo,
    completion: kotlin.coroutines.Continuation<*>?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = populateGroupSpinner(fragment, spinner, groupName, team)
}
