/*
 * Confirms the new-folder dialog on the points screen. It reads the name and the selected colour,
 * and a blank name stops it. A private folder starts CreatePrivateGroupFlow; a shared one also
 * needs a valid team from the team spinner and starts CreateSharedGroupFlow. Each check that fails
 * shows a toast and leaves the dialog open.
 */
package app.points.coroutines;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.points.PointsFragment;

import adapter.ColorSpinnerAdapter;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Ref;
import app.common.ToastHelper;

import java.util.List;

public final class TeamDialogConfirmListener implements View.OnClickListener {
    public final EditText nameInput;
    public final ColorSpinnerAdapter colorAdapter;
    public final Spinner colorSpinner;
    public final boolean isPrivate;
    public final PointsFragment fragment;
    public final Spinner teamSpinner;
    /**
     * The team list is read through this holder when the click happens, so a list stored in it
     * after the dialog was built is still used.
     */
    public final Ref.ObjectRef teamsHolder;
    public final AlertDialog dialog;

    public TeamDialogConfirmListener(EditText nameInput,
                                     ColorSpinnerAdapter colorAdapter, Spinner colorSpinner, boolean isPrivate,
                                     PointsFragment fragment, Spinner teamSpinner,
                                     Ref.ObjectRef teamsHolder,  AlertDialog dialog) {
        this.nameInput = nameInput;
        this.colorAdapter = colorAdapter;
        this.colorSpinner = colorSpinner;
        this.isPrivate = isPrivate;
        this.fragment = fragment;
        this.teamSpinner = teamSpinner;
        this.teamsHolder = teamsHolder;
         this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
         String name = ToastHelper.textOf(nameInput);
        int position = colorSpinner.getSelectedItemPosition();
         // The color comes from the adapter at the position selected in colorSpinner.
         String colorHex = colorAdapter.colorAt(position);
         PointsFragment pointsFragment = fragment;
        // The name is checked before the team, so a blank name with no team selected shows only
        // the name toast.
        if (name.length() <= 0) {
            ToastHelper.showToast(pointsFragment, "Please enter a valid group name", 0);
            return;
        }

        if (isPrivate) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(pointsFragment), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new CreatePrivateGroupFlow(null, pointsFragment,
                            name, colorHex));
        } else {
             int teamPosition = teamSpinner.getSelectedItemPosition();
            // An unselected spinner gives a negative position and an empty list gives size 0; both
            // fail this check. With three teams, positions 0..2 pass and 3 does not.
            if (teamPosition >= 0 && teamPosition < ((List<?>)teamsHolder.element).size()) {
                 TeamInfo selectedTeam = (TeamInfo) ((List<?>)teamsHolder.element).get(teamPosition);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(pointsFragment), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new CreateSharedGroupFlow(null, selectedTeam, pointsFragment,
                                name, colorHex));
            } else {
                ToastHelper.showToast(pointsFragment, "Please select a team", 0);
                return;
            }
        }
        // Reached only after a group flow was launched; a missing team keeps the dialog open.
        dialog.dismiss();
    }
}
