/*
 * Acts on the confirm button or list choice of three folder and track dialogs, chosen by kind,
 * starting each action as a coroutine in a lifecycle-bound scope. target, payload and data change
 * type per branch, so kind must match what was passed.
 */
package app.points.coroutines;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import com.calvivan.xopoz.dto.TrackGroupDto;
import com.calvivan.xopoz.ui.points.PointsFragment;

import java.util.List;

import app.common.ToastHelper;
import app.trackmanager.ImportTrackFile;
import app.trackmanager.RenameTrackGroupAndRefresh;
import app.trackmanager.TrackManagerFragment;

public final class TrackGroupDialogListener  implements DialogInterface.OnClickListener {
    /**
     * 0 deletes a points folder, 1 renames a track group, and any other value imports a file into
     * a picked group.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object data;
    public TrackGroupDialogListener(Object target, Object payload, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.data = data;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
    case 0: {
                final PointsFragment fragment = (PointsFragment) target;
                // Uses the points fragment's own lifecycle scope. The track-manager branches use
                // the view lifecycle owner's scope, which ends when the fragment's view is
                // destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteFolderCoroutine((List) data, fragment, (String) payload, null));
            } return;

    case 1: {
        String newName = ToastHelper.textOf((EditText) target);
                // An empty name launches no rename.
                if (newName.length() > 0) {
                    TrackGroupDto group = (TrackGroupDto) data;
                    final TrackManagerFragment trackManager = (TrackManagerFragment) payload;
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(trackManager.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RenameTrackGroupAndRefresh(trackManager, group, newName, null));
                }
            } return;

    default: {
        // Import the chosen file into the tapped group
                        int groupId = ((TrackGroupDto) ((List) data).get(which)).getId();
                        Uri fileUri = (Uri) payload;
                        final TrackManagerFragment trackManager = (TrackManagerFragment) target;
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(trackManager.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ImportTrackFile(fileUri, trackManager, groupId, null));
                    } return;

        }
    }
}
