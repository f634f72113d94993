/*
 * Routes local broadcasts into MainActivity, with each instance handling one job chosen by the
 * type given at construction. Type 0 shows an emergency alert built from the intent's extras. Type
 * 1 re-runs setup on the map server and map style spinners in the navigation drawer. Any other
 * type refreshes the message list. Each branch first checks the intent's action, so a null intent
 * or an unexpected action does nothing.
 */
package app.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.R;

import app.logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;

public final class MainBroadcastReceiver extends BroadcastReceiver {

    /**
     * Fixed per instance; it selects the branch in onReceive.
     */
    public final int receiverType;

    public final MainActivity activity;

    public MainBroadcastReceiver(MainActivity mainActivity, int i) {
        this.receiverType = i;
        this.activity = mainActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int type = this.receiverType;
        MainActivity mainActivity = this.activity;
        switch (type) {
            case 0:
                // Intrinsics.areEqual accepts a null action, so the intent's extras are read only
                // after this check has shown the intent is non-null.
                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.calvivan.xopoz.EMERGENCY_ALERT_RECEIVED")) {
                    // msgSecId has no fallback and may reach showEmergencyAlert as null.
                    String secondaryId = intent.getStringExtra("msgSecId");
                    String alertMessage = intent.getStringExtra("alertMessage");
                    if (alertMessage == null) {
                        alertMessage = "Emergency Alert!";
                    }
                    String senderId = intent.getStringExtra("senderDeviceId");
                    if (senderId == null) {
                        senderId = "Unknown";
                    }
                    String teamId = intent.getStringExtra("teamId");
                    if (teamId == null) {
                        teamId = "";
                    }
                    // Missing coordinates arrive as 0.0, so an alert with no position is passed on
                    // as latitude 0, longitude 0.
                    double latitude = intent.getDoubleExtra("latitude", 0.0d);
                    double longitude = intent.getDoubleExtra("longitude", 0.0d);
                    MainActivity.showEmergencyAlert(mainActivity, alertMessage, senderId, teamId, latitude, longitude, secondaryId);
                }
                break;
            case 1:
                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.calvivan.xopoz.MAP_SERVERS_CHANGED")) {
                    try {
                        // Each lookup below may come back null. A missing spinner skips only its
                        // own setup, and the log line is written whenever the settings grid is
                        // found.
                        ScrollView drawerScrollView = (ScrollView) mainActivity.binding.drawerScrollView;
                        if (drawerScrollView != null) {
                            GridLayout mapGrid = (GridLayout) drawerScrollView.findViewById(R.id.nav_settings_grid);
                            if (mapGrid != null) {
                                // Spinners are found by the tag values held on MainActivity, and
                                // setup re-runs on the existing views rather than creating new
                                // ones.
                                Spinner spinner = (Spinner) mapGrid.findViewWithTag(mainActivity.mapServerSpinnerTag);
                                if (spinner != null) {
                                    mainActivity.setupMapServerSpinner(spinner);
                                }
                                Spinner spinner2 = (Spinner) mapGrid.findViewWithTag(mainActivity.mapStyleSpinnerTag);
                                if (spinner2 != null) {
                                    mainActivity.setupMapStyleSpinner(spinner2);
                                }
                                AppLogger.logger.info("Drawer map server/style spinners re-synced from MAP_SERVERS_CHANGED");
                            }
                        }
                    } catch (Exception e) {
                        // The exception is logged and not rethrown out of onReceive.
                        AppLogger.logger.error("Error refreshing drawer map spinners", new Object[0], e);
                    }
                }
                break;
            default:
                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.calvivan.xopoz.MESSAGES_PROCESSED")) {
                    mainActivity.refreshMessageList();
                }
                break;
        }
    }
}
