/*
 * Routes a confirmed dialog button or a tapped list row to the action chosen by kind. Each branch
 * casts target and payload to the types it needs, so the creator must pair kind with matching
 * objects or the cast throws ClassCastException. Most branches start work as a coroutine in a
 * lifecycle-bound scope, which cancels it if that lifecycle is destroyed. The last branch instead
 * records the picked group and opens a file chooser.
 */
package app.points.coroutines;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import android.content.DialogInterface;
import android.widget.EditText;

import com.calvivan.xopoz.dto.TrackDto;
import com.calvivan.xopoz.dto.TrackGroupDto;
import com.calvivan.xopoz.model.DeviceDetails;
import com.calvivan.xopoz.model.PoiGroup;
import com.calvivan.xopoz.ui.points.PointsFragment;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.List;

import app.common.ToastHelper;
import app.settings.DeviceDeleteFlow;
import app.trackmanager.DeleteTrackAndRefresh;
import app.trackmanager.DeleteTrackGroupAndRefresh;
import app.trackmanager.TrackManagerFragment;
import app.trackmanager.TrackingStartCoroutine;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 4 as listed there, and any other value falls to the
     * list-row branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public ConfirmDialogListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
    case 0: {
        // Uses the fragment's own lifecycle scope, unlike kinds 1 to 3, which use the view
        // lifecycle owner's scope.
        final PointsFragment fragment = (PointsFragment) target;
        // User confirmed deletion
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteSharedGroupTask(null, (PoiGroup) payload, fragment));
        } return;

    case 1: {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(((SettingsFragment) target).getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeviceDeleteFlow(null, (DeviceDetails) payload, (SettingsFragment) target));
            } return;

    case 2: {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(((TrackManagerFragment) target).getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteTrackGroupAndRefresh((TrackManagerFragment) target, (TrackGroupDto) payload, null));
            } return;

    case 3: {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(((TrackManagerFragment) target).getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteTrackAndRefresh((TrackManagerFragment) target, (TrackDto) payload, null));
            } return;

    case 4: {
        // Here target is the text field and payload the fragment, the reverse of kinds 2 and 3. An
        // empty name launches nothing.
        String group = ToastHelper.textOf((EditText) target);
                if (group.length() > 0) {
                    final TrackManagerFragment trackManager = (TrackManagerFragment) payload;
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(trackManager.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TrackingStartCoroutine(trackManager, group, null));
                }
            } return;

    default: {
                        // Select the tapped group then open the file picker
                        int groupId = ((TrackGroupDto) ((List) payload).get(which)).getId();
                        final TrackManagerFragment trackManager = (TrackManagerFragment) target;
                        trackManager.selectedIndex = groupId;
                        // Lists GPX first, and adds the wildcard type so files lacking that type
                        // can still be chosen.
                        trackManager.permissionLauncher.launch(new String[] { "application/gpx+xml", "*/*" });
                    } return;

        }
    }
}
