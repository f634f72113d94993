/*
 * Handles the edit and delete buttons of a shared group, chosen by mode. Mode 0 opens an edit
 * dialog prefilled with the group's name and colour and hands its save button to
 * ActionClickListener. Any other mode asks for confirmation and hands the confirm to
 * ConfirmDialogListener kind 0, which launches DeleteSharedGroupTask. Errors while building either
 * dialog are only logged, with no toast.
 */
package app.points.coroutines;

import timber.log.Timber;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.PoiGroup;
import com.calvivan.xopoz.ui.points.PointsFragment;

import app.map.team.ActionClickListener;
import adapter.ColorSpinnerAdapter;

public final class SharedGroupClickListener  implements View.OnClickListener {
    public final int mode;
    public final PoiGroup group;
    public final PointsFragment fragment;
    public SharedGroupClickListener(PoiGroup group, PointsFragment fragment, int mode) {
        this.mode = mode;
        this.group = group;
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View clickedView) {
        switch (mode) {
    case 0: {
        Timber.d("[USR-CLK] edit shared group: " + group.getName());
        final PointsFragment _fragment = fragment;
        try {
            // Inflate custom edit dialog
            android.view.View editView = LayoutInflater.from(_fragment.requireContext()).inflate(R.layout.points_add, null);
            EditText etGroupName = editView.findViewById(R.id.editGroupName);
            Spinner spinnerColor = editView.findViewById(R.id.spinnerColor);
            TextView textTitle = editView.findViewById(R.id.textTitle);
            Button btnCancel = editView.findViewById(R.id.btnCancel);
            final Button btnCreate = editView.findViewById(R.id.btnCreate);

            textTitle.setText("Edit Shared Group");
            etGroupName.setText(group.getName());
            // Selecting the prefilled name lets the first keystroke replace it.
            etGroupName.selectAll();

            // Setup color spinner
            ColorSpinnerAdapter editColorAdapter = new ColorSpinnerAdapter(_fragment.requireContext());
            spinnerColor.setAdapter(editColorAdapter);

            // Set current selection by matching color
            spinnerColor.setSelection(editColorAdapter.positionOf(group.getHtmlColor()));

            AlertDialog dialog = new AlertDialog.Builder(_fragment.requireContext())
                    .setView(editView)
                    .create();

            Window editDialogWindow = dialog.getWindow();
            if (editDialogWindow != null) {
                // Clears the window background so the inflated layout's own background shows;
                // getWindow may return null.
                editDialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            }

            btnCancel.setOnClickListener(new DialogDismissListener(dialog,2));

            btnCreate.setOnClickListener(new ActionClickListener(etGroupName, editColorAdapter, spinnerColor, group, _fragment, dialog, 1));
            dialog.show();
        } catch (Exception e) {
            Timber.e(e, "Error showing edit shared group dialog");
        }
        return;
    }

        default: {
            Timber.d("[USR-CLK] delete shared group: " + group.getName());
        final PointsFragment _fragment = fragment;
        try {
            // The point count picks the message: zero gives the short empty-group text, and
            // otherwise the count is named, so 3 gives "...permanently delete all 3 points
            // inside?".
            int pointCount = group.getPoints().size();
            String message;

            if (pointCount == 0) {
                message = "Delete empty shared group '" + group.getName() + "'? This will remove it for all team members.";
            } else {
                message = "Delete shared group '" + group.getName() + "' and permanently delete all " + pointCount + " points inside? This will affect all team members and cannot be undone.";
            }

            // The Cancel button has no listener, so it only closes the dialog.
            new AlertDialog.Builder(_fragment.requireContext())
                    .setTitle("Delete Shared Group")
                    .setMessage(message)
                    .setPositiveButton("Delete", new ConfirmDialogListener(_fragment,0,group))
                    .setNegativeButton("Cancel", null)
                    .show();
        } catch (Exception e) {
            Timber.e(e, "Error showing delete shared group dialog");
        }
        return;

        }

        }
    }
}
