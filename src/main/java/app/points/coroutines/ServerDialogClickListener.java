/*
 * Validates and applies the confirm button of two form dialogs, picked by kind: 0 saves edits to a
 * shared point, and any other kind creates a map server. Each branch reads the same fields as
 * different widgets and objects, so a creator must pass them in the order that branch casts them.
 * Rejected input shows a toast and leaves the dialog open.
 */
package app.points.coroutines;

import timber.log.Timber;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.ui.points.PointsFragment;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.settings.AuthBinding;
import app.settings.AuthResult;
import app.storage.MapServerStore;
import app.storage.StorageHub;
import android.app.Dialog;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.common.ToastHelper;
import app.common.StringFormat;

public final class ServerDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final EditText nameInput;
    public final EditText urlInput;
    public final EditText keyInput;
    public final Object spinner;
    public final Object fragment;
    public final KeyEvent.Callback dialog;
    public final Object poi;
    public final Object keyValue;
    /**
     * For kind 0 the arguments are name, comment and radius fields, colour spinner,
     * PointsFragment, AlertDialog, Poi and a key string. Otherwise they are name, URL and groups
     * fields, the SettingsFragment in spinner, the auth binding in fragment, license and referer
     * fields in dialog and poi, and the Dialog in keyValue.
     */
    public ServerDialogClickListener(EditText nameInput, EditText urlInput, EditText keyInput, Object spinner, Object fragment, KeyEvent.Callback dialog, Object poi, Object keyValue, int kind) {
        this.kind = kind;
        this.nameInput = nameInput;
        this.urlInput = urlInput;
        this.keyInput = keyInput;
        this.spinner = spinner;
        this.fragment = fragment;
        this.dialog = dialog;
        this.poi = poi;
        this.keyValue = keyValue;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
    case 0: {
        final Poi editedPoi = (Poi) poi;
        final PointsFragment pointsFragment = (PointsFragment) fragment;
        String newName = ToastHelper.textOf(nameInput);
        String newComment = ToastHelper.textOf(urlInput);
        String radiusStr = ToastHelper.textOf(keyInput);
        Spinner colorSpinner = (Spinner) spinner;
        String selectedColor = colorSpinner.getSelectedItem().toString();

        if (newName.length() > 0) {
            try {
                int radius = Integer.parseInt(radiusStr);
                // Out-of-range radii are clamped rather than rejected: "5" becomes 10 and "800"
                // becomes 500. Text that is not an integer throws, and the radius toast is shown
                // instead.
                if (radius < 10) radius = 10;
                if (radius > 500) radius = 500;

                // The dialog is dismissed right after the update is launched. A bad radius skips
                // both and leaves the dialog open.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(pointsFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateSharedPoint(editedPoi, newName, newComment, radius, selectedColor, (String) keyValue, pointsFragment, null));
                ((AlertDialog) dialog).dismiss();
            } catch (NumberFormatException e) {
                ToastHelper.showToast(pointsFragment, "Please enter a valid radius number", 0);
            }
        } else {
            ToastHelper.showToast(pointsFragment, "Name cannot be empty", 0);
        }
        break;

    }

    default: {
        Timber.d("[USR-CLK] create server confirm");
        // 0 is passed for the usual error toasts; only the placeholder error passes 1.
        int duration = 0;
        String name = ToastHelper.textOf(nameInput);
        String url = ToastHelper.textOf(urlInput);
        String groupsInput = ToastHelper.textOf(keyInput);
        final SettingsFragment settingsFragment = (SettingsFragment) spinner;
        String error = null;
        // Checks stop at the first failure, in the order name, URL, tile placeholders, so only one
        // message is shown.
        if (name.length() == 0) error = "Server name is required";
        else if (url.length() == 0) error = "Server URL is required";
        else if (!SettingsFragment.hasTilePlaceholders(url)) {
            error = "URL must contain {z}, {x} and {y}";
            duration = 1;
        }
        if (error != null) { StringFormat.toast(settingsFragment, error, duration); return; }

        List<String> groups;
        if (groupsInput.length() > 0) {
            List<String> trimmedGroups = new ArrayList<>();
            // Splits on commas, trims each piece, then drops empty ones, so "a, ,b" gives [a, b].
            // Input of only commas and spaces yields an empty list, not the default.
            for (String g : (Iterable<String>) StringsKt.split(groupsInput, new String[]{","}, false, 0)) {
                trimmedGroups.add(StringsKt.trim((CharSequence) g).toString());
            }
            groups = new ArrayList<>();
            for (String g : trimmedGroups) {
                if (g.length() > 0) {
                    groups.add(g);
                }
            }
        } else {
            groups = CollectionsKt.listOf("default");
        }

        // Lower-cases the name and turns every character outside a-z and 0-9 into an underscore,
        // so "My Server-2" gives "my_server_2".
        String serverId = Pattern.compile("[^a-z0-9]").matcher(name.toLowerCase(Locale.ROOT)).replaceAll("_");
        AuthResult currentAuth = (AuthResult) ((AuthBinding) fragment).readAuth.invoke();
        // A null auth result stops the create with the key-required toast; nothing is saved and
        // the dialog stays open.
        if (currentAuth == null) {
            StringFormat.toast(settingsFragment, "Authentication key name and value are required", 0);
            return;
        }
        String license = ToastHelper.textOf((EditText) dialog);
        String referer = ToastHelper.textOf((EditText) poi);
        // An empty referer is stored as null rather than an empty string.
        String refererHeader = referer.isEmpty() ? null : referer;
        MapServer newServer = new MapServer(serverId, name, 0, 19, 256, CollectionsKt.listOf(url), groups, license,  false, currentAuth.value, refererHeader);
        StorageHub storageHub = settingsFragment._storageHub;
        if (storageHub == null) {
            // Raises Kotlin's uninitialized lateinit property error, so the throw after it is
            // never reached.
            Intrinsics.throwUninitializedPropertyAccessException("_storageHub");
            throw null;
        }
        MapServerStore mapServerStore = storageHub.serverStore;
        boolean success;
        try {
            // Appends to a copy of the stored list and saves the whole list back. A load or save
            // exception counts as failure.
            List<MapServer> current = mapServerStore.loadServers();
            List<MapServer> updated = CollectionsKt.toMutableList(current);
            updated.add(newServer);
            success = mapServerStore.saveServers(updated);
        } catch (Exception e) {
            Timber.e(e, "Failed to add server: " + newServer.getName());
            success = false;
        }
        if (success) {
            settingsFragment.populateServerSpinner();
            settingsFragment.populateStyleSpinner();
            ((Dialog) keyValue).dismiss();
            Toast.makeText(settingsFragment.requireContext(), "Server '" + name + "' created successfully", 0).show();
            return;
        }
        error = "Failed to create server";
        StringFormat.toast(settingsFragment, error, 0);
        break;

    }

        }
    }
}
