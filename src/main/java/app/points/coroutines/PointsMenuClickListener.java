package app.points.coroutines;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.points.PointsFragment;

import app.auth.ClickDispatcher;
import util.ToastHelper;

/**
 * Click handler for the points screen menu. Kinds 0 to 4 are private tab, shared tab, add folder,
 * import and export. Any other value creates a team group.
 */
public final class PointsMenuClickListener implements View.OnClickListener {
	public final int kind;
	public final PointsFragment fragment;
	public PointsMenuClickListener(PointsFragment fragment, int kind){
		super();
		this.kind = kind;
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View view) {
		switch (kind) {
	case 0: {
    O3.c_2.a.d("[USR-CLK] POI tab private");
                    fragment.switchTab("private", true);
                } break;

	case 1: {
    O3.c_2.a.d("[USR-CLK] POI tab shared");
                    fragment.switchTab("shared", true);
                } break;

	case 2: {
    O3.c_2.a.d("[USR-CLK] add folder");
                    // true opens the folder variant. The default case passes false for a team
                    // group.
                    fragment.showGroupDialog(true);
                } break;

	case 3: {
			O3.c_2.a.d("[USR-CLK] import POI");
    final PointsFragment pointsFragment = fragment;
			try {
				// Inflate custom import dialog layout
				android.view.LayoutInflater inflater = LayoutInflater.from(pointsFragment.V());
				android.view.View dialogView = inflater.inflate(R.layout.points_import_dialog, null);

				// Build dialog with transparent window background
				AlertDialog dialog = new AlertDialog.Builder(pointsFragment.V())
						.setView(dialogView)
						.create();

				Window dialogWindow = dialog.getWindow();
				if (dialogWindow != null) {
					dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
				}

				// Wire up Cancel button
				Button btnCancel = dialogView.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new DialogDismissListener(dialog,0));

				// Wire up Choose File button
				Button btnChoose = dialogView.findViewById(R.id.btnChooseFile);
				// Choose File hands the dialog and fragment to ClickDispatcher with kind 5.
				btnChoose.setOnClickListener(new ClickDispatcher(dialog,5,pointsFragment));

				dialog.show();
			} catch (Exception e) {
				// Unlike the shared-group dialogs, a failure here also shows a toast, not just a
				// log entry.
				O3.c_2.a.c("Error showing import dialog", new Object[0], e);
				ToastHelper.showToast(pointsFragment, "Error starting import", 0);
			}
                } break;

	case 4: {
    O3.c_2.a.d("[USR-CLK] export POI");
                    v3.D_2.m(androidx.lifecycle.L_2.e(fragment), null, new ExportPointsDialogCoroutine(fragment, null), 3);
                } break;

	default: {
    O3.c_2.a.d("[USR-CLK] create team group");
                    fragment.showGroupDialog(false);
                } break;

		}
	}	
}
