package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import app.remote.TeamFilter;
import app.storage.AppSettings;
import app.storage.MapServerStore;
import app.text.StringFormat;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Deletes each chosen server in turn, counts the successful saves, then refreshes the spinners.
 */
public final class DeleteServersClickListener implements DialogInterface.OnClickListener {
    public final ArrayList servers;
    public final MapServerStore settingsRepository;
    public final boolean clearDefault;
    public final SettingsFragment settingsFragment;
    public final f.g dialog;

    public DeleteServersClickListener(ArrayList servers, MapServerStore settingsRepository, boolean clearDefault, SettingsFragment settingsFragment, f.g dialog) {
        this.servers = servers;
        this.settingsRepository = settingsRepository;
        this.clearDefault = clearDefault;
        this.settingsFragment = settingsFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int deleteCount = 0;
        for (MapServer server : (Iterable<MapServer>) servers) {
            String serverId = server.getId();
            MapServerStore repository = settingsRepository;
            repository.getClass();
            m3.h_2.e("serverId", serverId);
            boolean deleted = false;
            try {
                // The store is reloaded for every server, so each removal builds on the previous
                // save.
                List<MapServer> currentServers = repository.loadServers();
                List<MapServer> mutableServers = Z2.k_2.L0(currentServers);
                Iterator<MapServer> it = mutableServers.iterator();
                MapServer existingServer = null;
                while (true) {
                    if (!it.hasNext()) break;
                    MapServer candidate = it.next();
                    if (m3.h_2.a(candidate.getId(), serverId)) {
                        existingServer = candidate;
                        break;
                    }
                }
                // Read-only servers are skipped with a warning and are not counted.
                if (existingServer != null && existingServer.isReadOnly()) {
                    O3.a_2 logger = O3.c_2.a;
                    logger.h("Attempted to delete read-only server: " + serverId);
                } else {
                    TeamFilter removePredicate = new TeamFilter(serverId, 5);
                    Z2.q_2.m0(mutableServers, removePredicate);
                    // If the removal would leave the list empty, the default servers are saved
                    // instead.
                    if (mutableServers.isEmpty()) {
                        List<MapServer> defaultServers = repository.loadDefaultServers();
                        deleted = repository.saveServers(defaultServers);
                    } else {
                        deleted = repository.saveServers(mutableServers);
                    }
                }
            } catch (Exception e) {
                // An exception counts as a failure for this server only, and the loop continues
                // with the next one.
                O3.c_2.a.c("Failed to delete server: ".concat(serverId), new Object[0], e);
                deleted = false;
            }
            if (deleted) {
                deleteCount++;
            }
        }

        SettingsFragment fragment = settingsFragment;
        if (deleteCount > 0) {
            // With clearDefault set, the selection moves to the first remaining server. If none
            // remain, the selection is left as it was.
            if (clearDefault) {
                List<MapServer> remaining = settingsRepository.loadServers();
                if (!remaining.isEmpty()) {
                    AppSettings settingsStorage = fragment.settingsStorage;
                    if (settingsStorage != null) {
                        settingsStorage.setSelectedMapServerId(remaining.get(0).getId());
                    } else {
                        m3.h_2.j("settingsStorage");
                        throw null;
                    }
                }
            }
            fragment.populateServerSpinner();
            fragment.populateStyleSpinner();
            Toast.makeText(fragment.V(), deleteCount + " server(s) deleted successfully", Toast.LENGTH_SHORT).show();
        } else {
            // This failure message appears only when no server was deleted. A partial success
            // shows the count instead.
            StringFormat.showMessage(fragment, "Failed to delete servers", Toast.LENGTH_SHORT);
        }
        // The dialog is dismissed in both cases.
        dialog.dismiss();
    }
}
