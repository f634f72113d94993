/*
 * Shared click handler for dialog confirm buttons; the kind field picks which dialog it serves.
 * Kind 0 checks and saves an edited point, kind 1 renames or recolours a point folder, kind 2
 * deletes a map style from a settings list, and every other kind creates a tracking segment. The
 * Object fields are untyped slots that each kind casts to its own widgets and values. Dialogs
 * close only after their input passes the checks. Long work runs in coroutines in a lifecycle
 * scope.
 */
package app.points.coroutines;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvivan.xopoz.dto.TrackGroupDto;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.ui.points.PointsFragment;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import adapter.ColorSpinnerAdapter;
import app.trackmanager.TrackManagerFragment;
import app.trackmanager.TrackingSegmentCoroutine;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import app.common.StringFormat;
import app.common.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class DialogClickListener implements View.OnClickListener {

    /**
     * The meaning of input, input2, extra, extra2 and owner depends on kind; onClick casts each
     * slot to the type its branch expects.
     */
    public final Object input;
    public final Object input2;
    public final AdapterView spinner;
    public final Object extra;
    public final Object extra2;

    public final Object owner;

    /**
     * Typed as KeyEvent.Callback so it can hold an AlertDialog for most kinds or, for kind 2, the
     * TextView passed to applyStyleUrl.
     */
    public final KeyEvent.Callback dialog;

    public final int kind;

    /**
     * Builds a kind 1 listener for folder edits: extra is the folder's current name and extra2 its
     * current colour.
     */
    public DialogClickListener(
            EditText input, ColorSpinnerAdapter input2, Spinner spinner,String extra, String extra2,
            PointsFragment fragment, AlertDialog dialog
                     ) {
        kind = 1;
        this.input = input;
        this.input2 = input2;
        this.spinner = spinner;
        this.extra = extra;
        this.extra2 = extra2;
        this.owner = fragment;
        this.dialog = dialog;
    }

    /**
     * Builds a kind 3 listener for track creation. The slots do not follow their names: owner
     * holds the end Calendar and extra2 holds the TrackManagerFragment, which is where the default
     * branch reads them.
     */
    public DialogClickListener(EditText nameInput,
                               List<?> groups, Spinner spinner, Calendar startCal,
                               Calendar endCal, AlertDialog dialog,
                               TrackManagerFragment fragment
    ) {
        this.kind = 3;
        this.input = nameInput;
        this.input2 = groups;
        this.spinner = spinner;
        this.extra = startCal;
        this.owner = endCal;
        this.dialog = dialog;
        this.extra2 = fragment;
    }

    /**
     * General constructor used by the other kinds; the caller supplies kind and objects whose
     * types match that branch's casts.
     */
    public DialogClickListener(Object input,  Object input2, Object extra, AdapterView spinner,
                               androidx.fragment.app.Fragment fragment, KeyEvent.Callback dialog, Object extra2, int kind) {
        this.kind = kind;
        this.input = input;
        this.input2 = input2;
        this.extra = extra;
        this.spinner = spinner;
        this.owner = fragment;
        this.dialog = dialog;
        this.extra2 = extra2;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Kind 0: input, input2 and extra are the name, description and radius fields,
                // extra2 is the point being edited and owner is a PointsFragment.
                String pointName = ToastHelper.textOf((EditText) input);
                String description = ToastHelper.textOf((EditText) input2);
                String radiusStr = ToastHelper.textOf((EditText) extra);

                String groupName = ((Spinner)spinner).getSelectedItem().toString();

                PointsFragment fragment = (PointsFragment) owner;
                if (pointName.length() > 0) {
                    try {
                        // The radius must parse as an int in 10..500 inclusive. "5" gets the range
                        // toast, "abc" throws NumberFormatException and gets the number toast,
                        // "120" passes. In every failed case the dialog stays open.
                        int radius = Integer.parseInt(radiusStr);
                        if (radius < 10 || radius > 500) {
                            ToastHelper.showToast(fragment, "Radius must be between 10 and 500 meters", 0);
                            return;
                        }

                        Poi originalPoi = (Poi) extra2;
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT, new UpdatePointTask(originalPoi, pointName, description,
                                        radius, fragment, groupName, null));
                        ((AlertDialog)dialog).dismiss();
                    } catch (NumberFormatException e) {
                        ToastHelper.showToast(fragment, "Please enter a valid radius number", 0);
                    }
                } else {
                    ToastHelper.showToast(fragment, "Name cannot be empty", 0);
                }
                break;
            case 1:
                 String newName = ToastHelper.textOf((EditText)input);
                 int position = ((Spinner)spinner).getSelectedItemPosition();
                String newColor = ((ColorSpinnerAdapter)input2).colorAt(position);

                 PointsFragment pointsFragment = (PointsFragment)owner;
                if (newName.length() > 0) {
                     // Both values are compared with the old ones held in extra and extra2. A new
                     // name starts RenameGroupTask, which also gets the new colour. A colour-only
                     // change starts UpdateGroupColorCoroutine. With no change, nothing starts but
                     // the dialog still closes.
                     boolean nameChanged = !newName.equals(extra);
                     boolean colorChanged = !Intrinsics.areEqual(newColor, (String) extra2);
                    if (nameChanged || colorChanged) {
                        if (nameChanged) {
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(pointsFragment), EmptyCoroutineContext.INSTANCE,
                                    CoroutineStart.DEFAULT, new RenameGroupTask((String)extra, newName,
                                    pointsFragment, newColor, null));
                        } else {
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(pointsFragment), EmptyCoroutineContext.INSTANCE,
                                    CoroutineStart.DEFAULT, new UpdateGroupColorCoroutine(null,
                                            pointsFragment, (String)extra, newColor));
                        }
                    }
                    ((AlertDialog)dialog).dismiss();
                } else {
                    ToastHelper.showToast(pointsFragment, "Please enter a valid folder name", 0);
                }
                break;

            case 2:
                AppLogger.logger.debug("[USR-CLK] delete style");
                // Kind 2: input is an IntRef holding the selected list index, or -1 when nothing
                // is selected; input2 is the backing list and extra its adapter.
                Ref.IntRef counter = (Ref.IntRef) input;
                SettingsFragment settingsFragment = (SettingsFragment)owner;
                 ArrayList<?> styleList = (ArrayList<?>) input2;
                // The bounds check rejects -1 and stale indexes. After a removal the selection is
                // reset to -1 and the ListView's choices are cleared, so a second click without a
                // new pick shows the toast instead of deleting another entry.
                if (counter.element >= 0  && counter.element < styleList.size()){
                    styleList.remove(counter.element);
                    ((ArrayAdapter) extra).notifyDataSetChanged();
                    counter.element = -1;
                    ((ListView) spinner)
                            .clearChoices();
                    // Here the dialog slot holds a TextView; it is passed with extra2's MapServer
                    // and an empty string.
                    settingsFragment.applyStyleUrl((TextView) dialog, (MapServer) extra2, "");
                } else {
                    StringFormat.showToast(settingsFragment, "Please select a style to delete",
                            0);
                }

                break;

            default:
                AppLogger.logger.debug("[USR-CLK] create-my-track-confirm");
                EditText nameInput = (EditText)input;
                String segmentName = ToastHelper.textOf( nameInput);

                // An empty name marks the field with an error and keeps the dialog open.
                if (segmentName.length() == 0) {
                    nameInput.setError("Track name is required");
                    return;
                } else {
                     int groupPos = ((Spinner)spinner).getSelectedItemPosition();
                     // The spinner position indexes the group list in input2; the chosen
                     // TrackGroupDto supplies the group id.
                     int groupId = ((TrackGroupDto) ((List<?>) input2).get(groupPos)).getId();
                     long startTime = ((Calendar)extra).getTimeInMillis();
                     long endTime = ((Calendar)owner).getTimeInMillis();
                    ((AlertDialog)dialog).dismiss();

                     TrackManagerFragment trackFragment =  (TrackManagerFragment)extra2;
                    // This kind uses the fragment's view lifecycle owner for its scope, not the
                    // fragment itself as the other kinds do.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(trackFragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new TrackingSegmentCoroutine(trackFragment, segmentName, groupId, startTime, endTime, null));
                }
        }
    }
}
