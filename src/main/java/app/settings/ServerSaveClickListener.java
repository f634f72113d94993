/*
 * Validates and saves the edit-server form. It reads the trimmed name, URL and layers fields and
 * rejects an empty name, an empty URL or a URL that hasTileTokens refuses. It then parses the
 * layers into styles and asks the AuthBinding's provider for the auth result. With that it builds
 * a replacement MapServer with the same id and passes it to MapServerStore.updateServer. On
 * success the spinners are refreshed and the dialog closes; on any failure a message is shown and
 * the dialog stays open for another try.
 */
package app.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.storage.MapServerStore;
import app.common.StringFormat;
import app.common.ToastHelper;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import timber.log.Timber;
import androidx.appcompat.app.AlertDialog;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ServerSaveClickListener implements View.OnClickListener {
    public final EditText nameField;
    public final EditText urlField;
    public final EditText layersField;
    public final SettingsFragment settingsFragment;
    public final AuthBinding authBinding;
    public final EditText keyNameField;
    public final EditText keyValueField;
    public final MapServer server;
    public final MapServerStore settingsRepository;
    public final AlertDialog dialog;

    public ServerSaveClickListener(EditText nameField, EditText urlField, EditText layersField, SettingsFragment settingsFragment, AuthBinding authBinding, EditText keyNameField, EditText keyValueField, MapServer server, MapServerStore settingsRepository, AlertDialog dialog) {
        this.nameField = nameField;
        this.urlField = urlField;
        this.layersField = layersField;
        this.settingsFragment = settingsFragment;
        this.authBinding = authBinding;
        this.keyNameField = keyNameField;
        this.keyValueField = keyValueField;
        this.server = server;
        this.settingsRepository = settingsRepository;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Timber.d("[USR-CLK] edit server save");
        String serverName = ToastHelper.trimmedText(nameField);
        String serverUrl = ToastHelper.trimmedText(urlField);
        String layersText = ToastHelper.trimmedText(layersField);
        SettingsFragment fragment = settingsFragment;
        // The checks run in order and stop at the first failure, so each tap shows at most one
        // message.
        if (serverName.length() == 0) {
            StringFormat.showMessage(fragment, "Server name is required", Toast.LENGTH_SHORT);
            return;
        }
        if (serverUrl.length() == 0) {
            StringFormat.showMessage(fragment, "Server URL is required", Toast.LENGTH_SHORT);
            return;
        }
        // A rejected URL gets a long toast that names the placeholders it needs.
        if (!SettingsFragment.hasTileTokens(serverUrl)) {
            StringFormat.showMessage(fragment, "URL must contain {z}, {x} and {y}", Toast.LENGTH_LONG);
            return;
        }

        List<String> styles;
        if (layersText.length() > 0) {
            // Example: "a, ,b," splits into "a", " ", "b" and "", trims to "a", "", "b", "", and
            // keeping only non-empty parts leaves ["a","b"]. Input made only of commas gives an
            // empty style list, not the default.
            Iterable trimmed = StringsKt.split(layersText, new String[]{","}, false, 0);
            ArrayList trimmedList = new ArrayList(CollectionsKt.collectionSizeOrDefault(trimmed, 10));
            Iterator iter = trimmed.iterator();
            while (iter.hasNext()) {
                trimmedList.add(StringsKt.trim((CharSequence) iter.next()).toString());
            }
            styles = new ArrayList();
            Iterator iter2 = trimmedList.iterator();
            while (iter2.hasNext()) {
                Object element = iter2.next();
                if (((String) element).length() > 0) {
                    styles.add((String) element);
                }
            }
        } else {
            // An empty layers field falls back to the single style "default".
            styles = CollectionsKt.listOf("default");
        }

        // Null comes back only when auth is enabled but incomplete. An AuthResult with null auth,
        // meaning auth is off, passes this check.
        AuthResult parsedAuth = (AuthResult) authBinding.readAuth.invoke();
        if (parsedAuth == null) {
            StringFormat.showMessage(fragment, "Authentication key name and value are required", Toast.LENGTH_SHORT);
            return;
        }
        // The key fields are read again directly. The key name is stored even when auth is off,
        // and an empty key value is stored as null.
        String authKeyName = ToastHelper.trimmedText(keyNameField);
        String authKeyValue = ToastHelper.trimmedText(keyValueField);

        // Keeping the edited server's id lets updateServer replace that entry. The literals 0, 19,
        // 256 and false are the same on every save, whatever the edited server held.
        MapServer updatedServer = new MapServer(
            server.getId(),
            serverName,
            0,
            19,
            256,
            CollectionsKt.listOf(serverUrl),
            styles,
            authKeyName,
            false,
            parsedAuth.auth,
            authKeyValue.length() > 0 ? authKeyValue : null
        );

        boolean saved = settingsRepository.updateServer(updatedServer);
        // A false return keeps the dialog open, so the user can fix the input and retry.
        if (saved) {
            fragment.populateServerSpinner();
            fragment.populateStyleSpinner();
            dialog.dismiss();
            Toast.makeText(fragment.requireContext(), "Server '" + serverName + "' updated successfully", Toast.LENGTH_SHORT).show();
        } else {
            StringFormat.showMessage(fragment, "Failed to update server", Toast.LENGTH_SHORT);
        }
    }
}
