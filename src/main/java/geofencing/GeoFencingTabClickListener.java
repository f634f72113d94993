/*
 * Routes clicks from several controls of GeoFencingManagerFragment to one handler keyed by mode.
 * Modes 0 and 1 both call navigateToGeoFencing and differ only in the log line, mode 2 calls
 * showRequestsTab, and every other value runs the monitor-tab switch inline. That switch reads the
 * fragment's view fields directly, so they must be bound before a click arrives. It restyles both
 * tabs, then swaps the visible layout and launches the monitor load.
 */
package geofencing;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.L_2;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment;

import logging.AppLogger;

import m3.h_2;

import v3.D_2;

/**
 * A single click handler for four entry points in {@link GeoFencingManagerFragment}, chosen by
 * {@link #mode}:
 * <ul>
 *   <li>{@link #MODE_ADD_ANOTHER} — logs and opens the new-rule flow.</li>
 *   <li>{@link #MODE_EMPTY_STATE} — same flow, different log message.</li>
 *   <li>{@link #MODE_REQUESTS_TAB} — logs and calls {@code showRequestsTab()}.</li>
 *   <li>any other mode — the monitor tab: logs, swaps tab styles and visibility, and launches
 *       {@code LoadGeofenceMonitorsCoroutine}.</li>
 * </ul>
 */
public final class GeoFencingTabClickListener implements View.OnClickListener {

    public static final int MODE_ADD_ANOTHER = 0;		// "[USR-CLK] create new geofence rule" → navigateToGeoFencing()
    public static final int MODE_EMPTY_STATE = 1;		// "[USR-CLK] create first geofence rule" → navigateToGeoFencing()
    public static final int MODE_REQUESTS_TAB = 2;		// "[USR-CLK] geofence tab requests" → showRequestsTab()
    public final int mode;
    public final GeoFencingManagerFragment fragment;

    /**
     * mode is not range-checked, so any value outside 0 to 2, including a negative one, selects
     * the monitor tab.
     */
    public GeoFencingTabClickListener(GeoFencingManagerFragment geoFencingManagerFragment, int mode) {
        this.mode = mode;
        this.fragment = geoFencingManagerFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        GeoFencingManagerFragment geoFencingManagerFragment = this.fragment;
        switch (this.mode) {
            case MODE_ADD_ANOTHER:
                AppLogger.logger.d("[USR-CLK] create new geofence rule");
                geoFencingManagerFragment.navigateToGeoFencing();
                return;
            case MODE_EMPTY_STATE:
                AppLogger.logger.d("[USR-CLK] create first geofence rule");
                geoFencingManagerFragment.navigateToGeoFencing();
                return;
            case MODE_REQUESTS_TAB:
                AppLogger.logger.d("[USR-CLK] geofence tab requests");
                geoFencingManagerFragment.showRequestsTab();
                return;
            default:
                AppLogger.logger.d("[USR-CLK] geofence tab monitor");
                View monitorTab = geoFencingManagerFragment.tabMonitor;
                // Each view field is null-checked on every read. A null field ends the click in an
                // exception from h_2.j or the following throw null, after any earlier styling has
                // already been applied.
                if (monitorTab == null) {
                    h_2.j("_tabMonitor");
                    throw null;
                }
                // Selected look for the monitor tab: its own drawable background and white text.
                // tabMonitor is read both as a View and as a TextView, so it must be a TextView.
                monitorTab.setBackgroundResource(R.drawable.geofence_monitor_tab_selected_bg);
                TextView monitorTabText = geoFencingManagerFragment.tabMonitor;
                if (monitorTabText == null) {
                    h_2.j("_tabMonitor");
                    throw null;
                }
                monitorTabText.setTextColor(geoFencingManagerFragment.o().getColor(android.R.color.white, null));
                View requestsTab = geoFencingManagerFragment.tabRequests;
                if (requestsTab == null) {
                    h_2.j("_tabRequests");
                    throw null;
                }
                // Inactive look for the requests tab: the plain card background color and the
                // inactive text color, both resolved through the fragment's o().
                requestsTab.setBackgroundColor(geoFencingManagerFragment.o().getColor(R.color.card_bgcolor, null));
                TextView requestsTabText = geoFencingManagerFragment.tabRequests;
                if (requestsTabText == null) {
                    h_2.j("_tabRequests");
                    throw null;
                }
                requestsTabText.setTextColor(geoFencingManagerFragment.o().getColor(R.color.support_tab_inactive_text, null));
                View requestsLayout = geoFencingManagerFragment.layoutRequestsTab;
                if (requestsLayout == null) {
                    h_2.j("_layoutRequestsTab");
                    throw null;
                }
                // The requests layout is set GONE (8) before the monitor layout is set VISIBLE
                // (0), so only one tab body shows.
                requestsLayout.setVisibility(8);
                View monitorLayout = geoFencingManagerFragment.layoutMonitorTab;
                if (monitorLayout == null) {
                    h_2.j("_layoutMonitorTab");
                    throw null;
                }
                monitorLayout.setVisibility(0);
                // Monitor data is reloaded on every monitor-tab click; the coroutine gets a null
                // continuation and is handed to D_2.m together with L_2.e of the fragment.
                LoadGeofenceMonitorsCoroutine loadGeofenceMonitorsCoroutine = new LoadGeofenceMonitorsCoroutine(geoFencingManagerFragment, null);
                D_2.m(L_2.e(geoFencingManagerFragment), null, loadGeofenceMonitorsCoroutine, 3);
                return;
        }
    }
}
