/*
 * Dispatches taps on the points screen's menu controls by kind, logging each tap before acting.
 * Tab switches and group dialogs go straight to the fragment, and export starts as a coroutine in
 * the fragment's lifecycle scope. Import builds its own dialog and gives each of its buttons a
 * listener.
 */
package app.points.coroutines;

import timber.log.Timber;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.points.PointsFragment;

import app.auth.ClickDispatcher;
import app.common.ToastHelper;

public final class PointsMenuClickListener implements View.OnClickListener {
	/**
	 * 0 and 1 switch tabs, 2 adds a folder, 3 opens import and 4 exports; any other value creates
	 * a team group.
	 */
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
    Timber.d("[USR-CLK] POI tab private");
                    fragment.switchTab("private", true);
                } break;

	case 1: {
    Timber.d("[USR-CLK] POI tab shared");
                    fragment.switchTab("shared", true);
                } break;

	case 2: {
    Timber.d("[USR-CLK] add folder");
                    fragment.showGroupDialog(true);
                } break;

	case 3: {
			Timber.d("[USR-CLK] import POI");
    final PointsFragment pointsFragment = fragment;
			// requireContext throws if the fragment is detached. That and any inflate failure are
			// caught, logged and reported by toast rather than escaping the click.
			try {
				// Inflate custom import dialog layout
				android.view.LayoutInflater inflater = LayoutInflater.from(pointsFragment.requireContext());
				// No parent is passed, so the layout is inflated without root layout params; the
				// dialog supplies its container.
				android.view.View dialogView = inflater.inflate(R.layout.points_import_dialog, null);

				// Build dialog with transparent window background
				AlertDialog dialog = new AlertDialog.Builder(pointsFragment.requireContext())
						.setView(dialogView)
						.create();

				Window dialogWindow = dialog.getWindow();
				if (dialogWindow != null) {
					// Clears the default window background so only the inflated layout's own
					// background shows. getWindow can return null, hence the check.
					dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
				}

				// Wire up Cancel button
				Button btnCancel = dialogView.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new DialogDismissListener(dialog,0));

				// Wire up Choose File button
				Button btnChoose = dialogView.findViewById(R.id.btnChooseFile);
				btnChoose.setOnClickListener(new ClickDispatcher(dialog,5,pointsFragment));

				// The dialog is shown only after both buttons are wired, so neither can be tapped
				// without a listener.
				dialog.show();
			} catch (Exception e) {
				Timber.e(e, "Error showing import dialog");
				ToastHelper.showToast(pointsFragment, "Error starting import", 0);
			}
                } break;

	case 4: {
    Timber.d("[USR-CLK] export POI");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportPointsDialogCoroutine(fragment, null));
                } break;

	default: {
    Timber.d("[USR-CLK] create team group");
                    // The false flag, against true for kind 2, is the only difference between this
                    // path and the add-folder path.
                    fragment.showGroupDialog(false);
                } break;

		}
	}	
}
