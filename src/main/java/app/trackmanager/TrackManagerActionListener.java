/*
 * Dispatches button clicks in the track manager by action code. Codes 2, 1 and any other value
 * except 0 each log a tag and launch a coroutine in the fragment's view lifecycle scope, so that
 * work is cancelled when the view is destroyed. Code 0 opens a dialog asking for a new group name.
 */
package app.trackmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.points.coroutines.ConfirmDialogListener;

import app.logging.AppLogger;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class TrackManagerActionListener
implements View.OnClickListener {
    public final int action;
    public final TrackManagerFragment fragment;

    public TrackManagerActionListener(TrackManagerFragment tracks, int action) {
        this.action = action;
        this.fragment = tracks;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default: {
                TrackManagerFragment trackManagerFragment = this.fragment;
                AppLogger.logger.d("[USR-CLK] export-gpx");
                // getViewLifecycleOwner throws when the fragment has no view, so these clicks must
                // only come while the fragment's view exists.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(trackManagerFragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReloadTrackGroups(trackManagerFragment, null));
                return;
            }
            case 2: {
                TrackManagerFragment trackManagerFragment = this.fragment;
                AppLogger.logger.d("[USR-CLK] create-my-track");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(trackManagerFragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReloadTracks(trackManagerFragment, null));
                return;
            }
            case 1: {
                TrackManagerFragment trackManagerFragment = this.fragment;
                AppLogger.logger.d("[USR-CLK] import-gpx");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(trackManagerFragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShowImportGroupDialog(trackManagerFragment, null));
                return;
            }
            case 0: 
        }
        // Only code 0 reaches this point, because case 0 leaves the switch while the other
        // branches return.
        TrackManagerFragment trackManagerFragment = this.fragment;
        AppLogger.logger.d("[USR-CLK] add-group");
        trackManagerFragment.getClass();
        EditText editText = new EditText((Context)trackManagerFragment.requireContext());
        editText.setHint((CharSequence)"Group name");
        editText.setInputType(1);
        // The positive button receives the EditText itself rather than its text, so the listener
        // can see whatever is typed when Create is pressed.
        new AlertDialog.Builder((Context)trackManagerFragment.requireContext()).setTitle((CharSequence)"New Track Group").setView((View)editText).setPositiveButton((CharSequence)"Create", (DialogInterface.OnClickListener)new ConfirmDialogListener((Object)editText, 4, (Object)trackManagerFragment)).setNegativeButton((CharSequence)"Cancel", null).show();
    }
}
