/*
 * Handles a tap in a map server's style list. It stores the tapped position in the shared IntRef,
 * so the code that owns that IntRef can read the current choice. It then hands the style string at
 * that position, the label view and the server to SettingsFragment.applyStyleUrl.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class MapServerItemClickListener implements AdapterView.OnItemClickListener {
    public final Ref.IntRef selection;
    public final ArrayList servers;
    public final SettingsFragment settingsFragment;
    public final TextView label;
    public final MapServer server;

    public MapServerItemClickListener(Ref.IntRef selection, ArrayList servers, SettingsFragment settingsFragment, TextView label, MapServer server) {
        this.selection = selection;
        this.servers = servers;
        this.settingsFragment = settingsFragment;
        this.label = label;
        this.server = server;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        selection.element = position;
        // The list is indexed by the adapter position and its element is cast to String, so the
        // list must follow the adapter's order.
        String style = (String) servers.get(position);
        TextView quotaText = label;
        // Throws if label is null; selection has already been updated by then.
        Intrinsics.checkNotNull(quotaText);
        settingsFragment.applyStyleUrl(quotaText, server, style);
    }
}
