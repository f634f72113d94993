/*
 * Handles the confirm button of a create-collection dialog. It checks that the trimmed name is
 * non-empty, then starts CreateCollectionAction on the fragment's lifecycle scope with the name,
 * the shared flag, the team id, the callback and the dialog. Nothing here dismisses the dialog;
 * that object is passed on to the action.
 */
package app.map.team;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;

import androidx.appcompat.app.AlertDialog;
import com.calvivan.xopoz.ui.map.MapFragment;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.logging.AppLogger;
import app.common.ToastHelper;

public final class CreateCollectionListener implements View.OnClickListener {
    public final EditText nameInput;
    public final MapFragment mapFragment;
    public final boolean isShared;
    public final Function1 callback;
    public final AlertDialog dialog;
    public final String teamId;

    public CreateCollectionListener(EditText nameInput, MapFragment mapFragment, boolean isShared, Function1 callback, AlertDialog dialog, String teamId) {
        this.nameInput = nameInput;
        this.mapFragment = mapFragment;
        this.isShared = isShared;
        this.callback = callback;
        this.dialog = dialog;
        this.teamId = teamId;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MapFragmentCompanion companion = MapFragment.Companion;
        AppLogger.logger.debug("[USR-CLK] create collection confirm");
        String name = ToastHelper.getTrimmedText(nameInput);
        // An empty or all-space name shows a toast and returns, leaving the dialog open for
        // another try.
        if (name.length() == 0) {
            ToastHelper.showToast(mapFragment, "Collection name cannot be empty", 0);
            return;
        }
        // Because it is launched in the lifecycle scope, the work is cancelled if the fragment's
        // lifecycle is destroyed before it finishes.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mapFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CreateCollectionAction(isShared, name, mapFragment, callback, dialog, teamId, null));
    }
}
