package app.points.coroutines;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.points.PointsFragment;

import adapter.ColorSpinnerAdapter;
import coroutines.BuildersKt;
import runtime.DataHolder;
import ui.ToastHelper;

import java.util.List;

/**
 * Confirms the create-group dialog as either a private group or a group shared with a chosen team.
 */
public final class TeamDialogConfirmListener implements View.OnClickListener {
    public final EditText nameInput;
    public final ColorSpinnerAdapter groupSpinner;
    public final Spinner spinner;
    public final boolean isNew;
    public final PointsFragment fragment;
    public final Spinner teamSpinner;
    public final DataHolder teamsHolder;
    public final AlertDialog dialog;

    public TeamDialogConfirmListener(EditText nameInput,
                                     ColorSpinnerAdapter groupSpinner, Spinner spinner, boolean isNew,
                                     PointsFragment fragment, Spinner teamSpinner,
                                     DataHolder teamsHolder,  AlertDialog dialog) {
        this.nameInput = nameInput;
        this.groupSpinner = groupSpinner;
        this.spinner = spinner;
        this.isNew = isNew;
        this.fragment = fragment;
        this.teamSpinner = teamSpinner;
        this.teamsHolder = teamsHolder;
         this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
         String name = ToastHelper.textOf(nameInput);
        int position = spinner.getSelectedItemPosition();
         // The color comes from the adapter at the position selected in spinner.
         String colorHex = groupSpinner.colorAt(position);
         PointsFragment pointsFragment = fragment;
        // An empty name shows a toast and returns before dismissal, so the dialog stays open.
        if (name.length() <= 0) {
            ToastHelper.showToast(pointsFragment, "Please enter a valid group name", 0);
            return;
        }

        if (isNew) {
            BuildersKt.launch(androidx.lifecycle.L_2.e(pointsFragment), null,
                    new CreatePrivateGroupFlow(null, pointsFragment,
                            name, colorHex), 3);
        } else {
             int teamPosition = teamSpinner.getSelectedItemPosition();
            // Guards against -1 or an index past the teams list, for example an empty list.
            if (teamPosition >= 0 && teamPosition < ((List<?>)teamsHolder.value).size()) {
                 TeamInfo selectedTeam = (TeamInfo) ((List<?>)teamsHolder.value).get(teamPosition);
                BuildersKt.launch(androidx.lifecycle.L_2.e(pointsFragment), null,
                        new CreateSharedGroupFlow(null, selectedTeam, pointsFragment,
                                name, colorHex), 3);
            } else {
                ToastHelper.showToast(pointsFragment, "Please select a team", 0);
            }
        }
        // Reached on every path after the name check, including when no team was selected.
        dialog.dismiss();
    }
}
