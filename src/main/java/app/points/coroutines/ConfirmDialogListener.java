package app.points.coroutines;

import android.content.DialogInterface;
import android.widget.EditText;

import com.calvivan.xopoz.dto.TrackDto;
import com.calvivan.xopoz.dto.TrackGroupDto;
import com.calvivan.xopoz.model.DeviceDetails;
import com.calvivan.xopoz.model.PoiGroup;
import com.calvivan.xopoz.ui.points.PointsFragment;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.List;

import util.ToastHelper;
import app.settings.DeviceDeleteFlow;
import app.trackmanager.DeleteTrackAndRefresh;
import app.trackmanager.DeleteTrackGroupAndRefresh;
import app.trackmanager.TrackManagerFragment;
import app.trackmanager.TrackingStartCoroutine;

/**
 * Shared confirm handler. The kind picks the action and how target and payload are cast. which is
 * only read in the default case, so other kinds must be attached to the confirming button alone.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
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
        final PointsFragment fragment = (PointsFragment) target;
        // User confirmed deletion
            v3.D_2.m(androidx.lifecycle.L_2.e(fragment), null, new DeleteSharedGroupTask(null, (PoiGroup) payload, fragment), 3);
        } return;

    case 1: {
        // target is a SettingsFragment, and payload is the DeviceDetails to delete.
        v3.D_2.m(androidx.lifecycle.L_2.e(((SettingsFragment) target).r()), null, new DeviceDeleteFlow(null, (DeviceDetails) payload, (SettingsFragment) target), 3);
            } return;

    case 2: {
        v3.D_2.m(androidx.lifecycle.L_2.e(((TrackManagerFragment) target).r()), null, new DeleteTrackGroupAndRefresh((TrackManagerFragment) target, (TrackGroupDto) payload, null), 3);
            } return;

    case 3: {
        v3.D_2.m(androidx.lifecycle.L_2.e(((TrackManagerFragment) target).r()), null, new DeleteTrackAndRefresh((TrackManagerFragment) target, (TrackDto) payload, null), 3);
            } return;

    case 4: {
        String group = ToastHelper.textOf((EditText) target);
                // Blank input starts nothing.
                if (group.length() > 0) {
                    final TrackManagerFragment trackManager = (TrackManagerFragment) payload;
                    v3.D_2.m(androidx.lifecycle.L_2.e(trackManager.r()), null, new TrackingStartCoroutine(trackManager, group, null), 3);
                }
            } return;

    default: {
                        // Select the tapped group then open the file picker
                        int groupId = ((TrackGroupDto) ((List) payload).get(which)).getId();
                        final TrackManagerFragment trackManager = (TrackManagerFragment) target;
                        // This stores the group id, not the list position, before the picker
                        // opens.
                        trackManager.selectedIndex = groupId;
                        trackManager.permissionLauncher.a(new String[] { "application/gpx+xml", "*/*" });
                    } return;

        }
    }
}
