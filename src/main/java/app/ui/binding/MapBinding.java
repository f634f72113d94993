package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.map.CompassOverlay;

import org.osmdroid.views.MapView;

/**
 * View binding of res/layout/fragment_map.xml (the map screen). The map code reads the views under
 * two sets of names, the short ones of one pass (a, w, k, D, ...) and the named ones of another;
 * both are fields here and name the same views.
 */
public final class MapBinding {
    public final FrameLayout rootLayout, a, mapContainer;
    public final MapView mapView, w, map;
    public final CompassOverlay k;
    public final TextView D, gridLabel, q, gridScaleLabel, scaleLabel;
    public final Button zoomInButton, i, zoomOutButton, j, f, poiButton, b, centerButton, c, g;
    public final Button gridButton, gridFab, d, trailFab, h, measureButton, e, copyFeedback, m;
    /** The buttons that hide after a while without touch (MapFragment.updateButtonVisibility). */
    public final Button privacyButton, trackingButton, vizButton, liveButton, aloneButton, layersButton, menuButton;
    public final TextView n, o;
    public final LinearLayout u;
    public final TextView attributionText, gpsStatusText, connectionStatus, intradayWarning;
    public final TextView modeIndicator, modeView, latText, lonText;
    /** The run panel: timer, average speed and distance of the run. */
    public final LinearLayout runPanel, responseContent, trackInfoPanel;
    public final View loadingSpinner, emptyStatePanel;
    public final TextView tvElapsedTime, elapsedText, runTimeText, tvSpeed, tvDistance;

    private MapBinding(FrameLayout root) {
        rootLayout = a = mapContainer = root;
        mapView = w = map = root.findViewById(R.id.map_view);
        k = root.findViewById(R.id.map_compass);
        D = root.findViewById(R.id.map_speed);
        gridLabel = q = gridScaleLabel = scaleLabel = root.findViewById(R.id.map_grid_label);
        zoomInButton = i = root.findViewById(R.id.map_zoom_in);
        zoomOutButton = j = root.findViewById(R.id.map_zoom_out);
        privacyButton = f = root.findViewById(R.id.map_search);
        menuButton = poiButton = b = root.findViewById(R.id.map_add_poi);
        aloneButton = centerButton = c = root.findViewById(R.id.map_center);
        vizButton = g = root.findViewById(R.id.map_share);
        layersButton = gridButton = gridFab = d = root.findViewById(R.id.map_grid);
        trackingButton = trailFab = h = root.findViewById(R.id.map_trail);
        measureButton = e = root.findViewById(R.id.map_measure);
        liveButton = copyFeedback = m = root.findViewById(R.id.map_copy);
        n = root.findViewById(R.id.map_loading);
        o = root.findViewById(R.id.map_permission_denied);
        u = root.findViewById(R.id.map_status_panel);
        attributionText = root.findViewById(R.id.map_attribution);
        gpsStatusText = root.findViewById(R.id.map_gps_status);
        connectionStatus = root.findViewById(R.id.map_connection_status);
        intradayWarning = root.findViewById(R.id.map_intraday_warning);
        modeIndicator = modeView = root.findViewById(R.id.map_mode_indicator);
        latText = root.findViewById(R.id.map_lat);
        lonText = root.findViewById(R.id.map_lon);
        runPanel = responseContent = trackInfoPanel = root.findViewById(R.id.map_run_panel);
        loadingSpinner = emptyStatePanel = root.findViewById(R.id.map_run_empty);
        tvElapsedTime = elapsedText = runTimeText = root.findViewById(R.id.map_run_time);
        tvSpeed = root.findViewById(R.id.map_run_speed);
        tvDistance = root.findViewById(R.id.map_run_distance);
    }

    public FrameLayout getRoot() {
        return rootLayout;
    }

    public static MapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MapBinding bind(View root) {
        return new MapBinding((FrameLayout) root);
    }
}
