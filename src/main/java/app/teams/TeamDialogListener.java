/*
 * Dialog button handler that starts a team coroutine in the fragment's lifecycle scope: action 0
 * launches DeleteTeamCoroutine, and any other value launches LeaveTeamCoroutine.
 */
package app.teams;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.teams.TeamsFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class TeamDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final TeamsFragment fragment;
    public final TeamInfo team;

    public TeamDialogListener(int i, TeamInfo teamInfo, TeamsFragment teamsFragment) {
        this.action = i;
        this.fragment = teamsFragment;
        this.team = teamInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                TeamsFragment teamsFragment = this.fragment;
                // Launching in lifecycleScope cancels the work if the fragment's lifecycle is
                // destroyed before it finishes; CoroutineStart.DEFAULT schedules it at once.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(teamsFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteTeamCoroutine(teamsFragment, this.team, null));
                break;
            default:
                TeamsFragment teamsFragment2 = this.fragment;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(teamsFragment2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LeaveTeamCoroutine(teamsFragment2, this.team, null));
                break;
        }
    }
}
