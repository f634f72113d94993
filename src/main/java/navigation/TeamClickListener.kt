package navigation

import android.app.AlertDialog
import android.view.View
import app.logging.AppLogger
import app.teams.TeamDialogListener
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.teams.TeamsFragment

/**
 * The owner tab of a team card: asks to leave the team (TeamDialogListener 1 leaves it); [kind]
 * is the listener's merged-lambda number and picks nothing else.
 */
class TeamClickListener(
    private val team: TeamInfo,
    private val fragment: TeamsFragment,
    private val devices: List<TeamDeviceCore>,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        AppLogger.debug("[USR-CLK] leave team: ${team.teamName}")
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("Leave Team")
            .setMessage("Leave \"${team.teamName}\"? Its ${devices.size} devices will no longer see this device's position.")
            .setPositiveButton("Leave", TeamDialogListener(1, team, fragment))
            .setNegativeButton("Cancel", null)
            .show()
    }
}
