/*
 * Handles an on/off switch for one of three settings, chosen by the mode fixed at construction.
 * Each branch saves the new value as a boolean in the activity's settings store. It then pushes
 * the change to live components: a local broadcast for sonar sound, or the current map fragment
 * for zoom buttons and compass. Finally it shows a short toast and writes a debug log line.
 */
package app.auth;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.ui.map.MapFragment;

import app.storage.AppSettings;
import app.location.SecureKeyStore;
import app.map.team.CompassTiltListener;

import app.common.ToastHelper;
import app.logging.AppLogger;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: 0 is sonar sound, 1 is map zoom buttons, and any
     * other value, for example 2 or -1, is compass.
     */
    public final int mode;
    public final MainActivity activity;

    public SettingsToggleListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        String message;

        // Every branch stores isChecked under its own key before refreshing anything, so the saved
        // value changes even when no receiver or map fragment exists.
        switch (mode) {
            case 0:
                AppSettings appSettings = activity.settingsStorage;
                ((SecureKeyStore) appSettings.store).saveBoolean("sonar_sound_enabled", isChecked);

                // Notify listeners of the changed sonar sound setting
                Intent soundIntent = new Intent("com.calvivan.xopoz.SONAR_SOUND_CHANGED");
                soundIntent.putExtra("enabled", isChecked);
                // LocalBroadcastManager delivers the intent only to receivers registered in this
                // app's own process; the "enabled" extra carries the same value just saved.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(soundIntent);

                Toast.makeText(activity, "Sonar sound ".concat(isChecked ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
                // The log text differs from the toast text; message is only built for logging.
                message = ToastHelper.buildToggleMessage("Sonar sound toggled to: ", isChecked);
                AppLogger.instance.d(message);
                break;

            case 1:
                AppSettings appSettings2 = activity.settingsStorage;
                ((SecureKeyStore) appSettings2.store).saveBoolean("show_map_zoom_buttons", isChecked);

                // The search runs in steps: find the fragment with this id in the activity, take
                // its child fragments, keep only MapFragment instances, and pick the last one. For
                // example, children [other, mapA, mapB] yield mapB. Any null along the way, or no
                // match, leaves mapFragment null.
                MapFragment mapFragment = null;
                Fragment hostFragment = activity.getSupportFragmentManager().findFragmentById(2131296790);
                if (hostFragment != null) {
                    FragmentManager childManager = hostFragment.getChildFragmentManager();
                    if (childManager != null) {
                        Iterable fragments = childManager.getFragments();
                        if (fragments != null) {
                            ArrayList<Object> mapFragments = new ArrayList<>();
                            for (Object candidate : fragments) {
                                if (candidate instanceof MapFragment) {
                                    mapFragments.add(candidate);
                                }
                            }
                            // lastOrNull gives null for an empty list rather than throwing.
                            mapFragment = (MapFragment) CollectionsKt.lastOrNull(mapFragments);
                        }
                    }
                }
                // When no map fragment is found, the setting is still saved, but no map is
                // refreshed here.
                if (mapFragment != null) {
                    mapFragment.updateZoomButtons();
                }

                Toast.makeText(activity, "Map zoom buttons ".concat(isChecked ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
                message = ToastHelper.buildToggleMessage("Zoom buttons toggled to: ", isChecked);
                AppLogger.instance.d(message);
                break;

            default:
                // Unlike the other branches, compass logs the user click before saving the value
                // and logs again after the toast.
                message = ToastHelper.buildToggleMessage("[USR-CLK] Toggle compass: ", isChecked);
                AppLogger.instance.d(message);

                AppSettings appSettings3 = activity.settingsStorage;
                ((SecureKeyStore) appSettings3.store).saveBoolean("compass_enabled", isChecked);

                MapFragment mapFragment2 = null;
                Fragment navHostFragment = activity.getSupportFragmentManager().findFragmentById(2131296790);
                if (navHostFragment != null) {
                    FragmentManager hostChildManager = navHostFragment.getChildFragmentManager();
                    if (hostChildManager != null) {
                        Iterable childFragments = hostChildManager.getFragments();
                        if (childFragments != null) {
                            ArrayList<Object> foundMapFragments = new ArrayList<>();
                            for (Object child : childFragments) {
                                if (child instanceof MapFragment) {
                                    foundMapFragments.add(child);
                                }
                            }
                            mapFragment2 = (MapFragment) CollectionsKt.lastOrNull(foundMapFragments);
                        }
                    }
                }
                if (mapFragment2 != null) {
                    CompassTiltListener compassSensor = mapFragment2.compassSensor;
                    // The tilt state comes from the fragment's compass listener; without a
                    // listener, false is passed as if the device were not flat.
                    mapFragment2.updateCompass(compassSensor != null ? compassSensor.isFlat : false);
                }

                Toast.makeText(activity, "Compass ".concat(isChecked ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
                message = ToastHelper.buildToggleMessage("Compass toggled to: ", isChecked);
                AppLogger.instance.d(message);
                break;
        }
    }
}
