/*
 * Confirmation handler that deletes the given map servers one at a time through MapServerStore,
 * then refreshes the settings screen. For each server it reloads the stored list and skips
 * read-only entries. It removes entries with the TeamFilter predicate built from the server id and
 * saves the result. A server counts as deleted only when its save reports success. After the loop,
 * a non-zero count refreshes the server and style spinners and may move the selection; a zero
 * count shows a failure message. The dialog is dismissed in both cases.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import app.remote.TeamFilter;
import app.storage.AppSettings;
import app.storage.MapServerStore;
import app.common.StringFormat;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AlertDialog;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class DeleteServersClickListener implements DialogInterface.OnClickListener {
    public final List servers;
    public final MapServerStore settingsRepository;
    public final boolean clearDefault;
    public final SettingsFragment settingsFragment;
    public final AlertDialog dialog;

    public DeleteServersClickListener(List servers, MapServerStore settingsRepository, boolean clearDefault, SettingsFragment settingsFragment, AlertDialog dialog) {
        this.servers = servers;
        this.settingsRepository = settingsRepository;
        this.clearDefault = clearDefault;
        this.settingsFragment = settingsFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int deleteCount = 0;
        // Each pass reloads the list from the store, so deletions made earlier in this loop are
        // already in the list the next pass edits.
        for (MapServer server : (Iterable<MapServer>) servers) {
            String serverId = server.getId();
            MapServerStore repository = settingsRepository;
            // Throws NullPointerException at once if the repository field is null.
            repository.getClass();
            Intrinsics.checkNotNullParameter(serverId, "serverId");
            boolean deleted = false;
            try {
                List<MapServer> currentServers = repository.loadServers();
                List<MapServer> mutableServers = CollectionsKt.toMutableList(currentServers);
                Iterator<MapServer> it = mutableServers.iterator();
                MapServer existingServer = null;
                // Linear search for the first stored server with this id. If none matches,
                // existingServer stays null and the removal and save below still run.
                while (true) {
                    if (!it.hasNext()) break;
                    MapServer candidate = it.next();
                    if (Intrinsics.areEqual(candidate.getId(), serverId)) {
                        existingServer = candidate;
                        break;
                    }
                }
                // A read-only server is only logged; deleted stays false, so it is not counted.
                if (existingServer != null && existingServer.isReadOnly()) {
                    Timber.Forest logger = Timber.Forest;
                    logger.w("Attempted to delete read-only server: " + serverId);
                } else {
                    TeamFilter removePredicate = new TeamFilter(serverId, 5);
                    CollectionsKt.removeAll(mutableServers, (Function1) removePredicate);
                    // An empty list is never saved; the store's default servers are saved in its
                    // place. For example, deleting the only stored server saves the defaults
                    // instead.
                    if (mutableServers.isEmpty()) {
                        List<MapServer> defaultServers = repository.loadDefaultServers();
                        deleted = repository.saveServers(defaultServers);
                    } else {
                        deleted = repository.saveServers(mutableServers);
                    }
                }
            } catch (Exception e) {
                // Any load or save failure is logged and counts as not deleted for this server;
                // the loop then moves on to the next one.
                Timber.e(e, "Failed to delete server: ".concat(serverId));
                deleted = false;
            }
            if (deleted) {
                deleteCount++;
            }
        }

        SettingsFragment fragment = settingsFragment;
        // Example: with 3 servers and 2 successful saves, deleteCount is 2 and the toast reads "2
        // server(s) deleted successfully". With 0 successes, only the failure message shows and
        // the spinners are left unchanged.
        if (deleteCount > 0) {
            // When set, the selection moves to the first server in a fresh reload of the list. An
            // empty list leaves the selection as it was.
            if (clearDefault) {
                List<MapServer> remaining = settingsRepository.loadServers();
                if (!remaining.isEmpty()) {
                    AppSettings settingsStorage = fragment.settingsStorage;
                    // settingsStorage is a late-initialised fragment field; reaching this point
                    // before it is set throws.
                    if (settingsStorage != null) {
                        settingsStorage.setSelectedMapServerId(remaining.get(0).getId());
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsStorage");
                        throw null;
                    }
                }
            }
            fragment.populateServerSpinner();
            fragment.populateStyleSpinner();
            Toast.makeText(fragment.requireContext(), deleteCount + " server(s) deleted successfully", Toast.LENGTH_SHORT).show();
        } else {
            StringFormat.showMessage(fragment, "Failed to delete servers", Toast.LENGTH_SHORT);
        }
        // Runs after both the success path and the failure path.
        dialog.dismiss();
    }
}
