package app.teams

import android.app.AlertDialog
import android.widget.Button
import android.widget.Toast
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.teams.TeamsFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The team jobs as the coroutine blocks their listeners launch in the fragment's scope; each one
 * runs the job's function and tells the user how it ended (the functions rethrow their failures).
 */
class CreateTeamCoroutine(
    private val fragment: TeamsFragment,
    private val teamName: String,
    private val dialog: AlertDialog
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            createTeam(fragment._teamsViewModel, teamName)
            dialog.dismiss()
            Toast.makeText(fragment.requireContext(), "Team '$teamName' created", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), "Error creating team: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}

/** The ticket's key is already stored; the join proves it with the team challenge. */
class JoinTeamCoroutine(
    private val fragment: TeamsFragment,
    private val teamId: String,
    private val dialog: AlertDialog,
    private val button: Button
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val viewModel = fragment._teamsViewModel
            viewModel.joinTeamAction(teamId, viewModel.networkMonitor.generateChallenge(teamId))
            dialog.dismiss()
            Toast.makeText(fragment.requireContext(), "Team joined", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            button.isEnabled = true
            button.text = "Join Team"
            Toast.makeText(fragment.requireContext(), "Error joining team: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}

class DeleteTeamCoroutine(
    private val fragment: TeamsFragment,
    private val team: TeamInfo,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            deleteTeam(fragment._teamsViewModel, team.secId)
            Toast.makeText(fragment.requireContext(), "Team '${team.teamName}' deleted", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), "Error deleting team: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}

class LeaveTeamCoroutine(
    private val fragment: TeamsFragment,
    private val team: TeamInfo,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            fragment._teamsViewModel.leaveTeamAction(team.secId)
            Toast.makeText(fragment.requireContext(), "Left team '${team.teamName}'", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), "Error leaving team: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}

class ForceRefreshTeams(private val fragment: TeamsFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = forceRefreshTeams(fragment)
}
