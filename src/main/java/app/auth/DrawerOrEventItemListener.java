/*
 * Reacts to selections in two kinds of spinner, and the constructor used fixes the branch: the
 * MainActivity constructor sets type 0 and the EventViewerFragment constructor sets type 1. In
 * type 0 the selected string is compared with the stored map style. When it differs, it is saved
 * to the activity's settings and a local map-style-changed broadcast is sent. In type 1 the
 * position becomes the fragment's pending message-type filter, and the fragment's event job is
 * restarted. Each callback casts the stored target to the type its branch expects.
 */
package app.auth;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.model.MsgType;
import com.calvivan.xopoz.ui.events.EventViewerFragment;

import app.storage.AppSettings;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

public final class DrawerOrEventItemListener implements AdapterView.OnItemSelectedListener {

    /**
     * 0 for the map-style spinner and 1 for the event filter; only the constructors set it.
     */
    public final int type;

    public final List items;

    public final Object target;

    public DrawerOrEventItemListener(List list, MainActivity mainActivity) {
        this.type = 0;
        this.items = list;
        this.target = mainActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long rowId) {
        int listenerType = this.type;
        List list = this.items;
        Object obj = this.target;
        switch (listenerType) {
            case 0:
                Intrinsics.checkNotNullParameter(adapterView, "parent");
                // Positions outside the list are ignored, so selecting beyond an empty or short
                // list leaves the settings unchanged.
                if (position >= 0 && position < list.size()) {
                    String str = (String) list.get(position);
                    MainActivity mainActivity = (MainActivity) obj;
                    AppSettings appSettings = mainActivity.settingsStorage;
                    if (appSettings != null) {
                        // Selecting the style that is already stored does nothing: no haptic
                        // feedback, no save and no broadcast.
                        if (!Intrinsics.areEqual(str, appSettings.getMapStyle())) {
                            // A haptic failure is only logged, so the style change below still
                            // happens.
                            try {
                                if (Build.VERSION.SDK_INT >= 30) {
                                    adapterView.performHapticFeedback(16);
                                }
                            } catch (Exception e) {
                                AppLogger.logger.error("Vibrate.Ack failed: " + e.getMessage());
                            }
                            AppSettings appSettings2 = mainActivity.settingsStorage;
                            if (appSettings2 != null) {
                                appSettings2.setMapStyle(str);
                                LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(new Intent("com.calvivan.xopoz.MAP_STYLE_CHANGED"));
                                AppLogger.logger.info("Map style changed from navigation drawer to: ".concat(str));
                                return;
                            }
                            // The Kotlin helper always throws, so throw null is never reached; it
                            // only marks the path as ending.
                            Intrinsics.throwUninitializedPropertyAccessException("_settingsStorage");
                            throw null;
                        }
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("_settingsStorage");
                    throw null;
                }
                return;
            default:
                // Position 0 clears the filter and position 3 uses the name of list entry 2, so
                // the spinner must show exactly one leading entry before the message types.
                EventViewerFragment eventViewerFragment = (EventViewerFragment) obj;
                // Position 0 means no filter; the rest map onto the message types
                eventViewerFragment.pendingFilter = position == 0 ? null : ((MsgType) list.get(position - 1)).name();
                eventViewerFragment.restartEventJob();
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(adapterView, "parent");
                return;
            default:
                return;
        }
    }

    public DrawerOrEventItemListener(EventViewerFragment eventViewerFragment, List list) {
        this.type = 1;
        this.target = eventViewerFragment;
        this.items = list;
    }

    private final void onSelectionIgnored(AdapterView adapterView) {
    }
}
