package app.teams;

import android.content.DialogInterface;

import androidx.lifecycle.L_2;

import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.teams.TeamsFragment;

import v3.D_2;

/**
 * action 0 starts DeleteTeamCoroutine and any other value starts LeaveTeamCoroutine, both for this
 * team. The pressed-button index i is ignored.
 */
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
                D_2.m(L_2.e(teamsFragment), null, new DeleteTeamCoroutine(teamsFragment, this.team, null), 3);
                break;
            default:
                TeamsFragment teamsFragment2 = this.fragment;
                D_2.m(L_2.e(teamsFragment2), null, new LeaveTeamCoroutine(teamsFragment2, this.team, null), 3);
                break;
        }
    }
}
