/*
 * Reacts to spinner selections in three ways, chosen by the type given at construction. Type 0
 * handles the navigation drawer's map server spinner. It rebuilds and sorts the server list, saves
 * the newly chosen server and resets the map style to that server's first style. It then sets up
 * the style spinner again and sends the local map-style-changed broadcast. Type 3 stores the
 * chosen colour in SettingsFragment and pushes it to the device, and every other type runs a
 * stored callback.
 */
package app.auth;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.location.SecureKeyStore;
import app.settings.DeviceCopyMapper;
import app.storage.AppSettings;
import app.storage.MapServerStore;
import app.ui.binding.ToolbarDrawerBinding;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.ColorAvailable;
import com.calvivan.xopoz.model.Colors;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.List;

import app.logging.AppLogger;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    public final int type;

    public final Object target;

    /**
     * target must be the type each branch casts to: MainActivity for 0, SettingsFragment for 3,
     * and a Function0 callback for any other value. A mismatch
     * fails with ClassCastException on the first selection.
     */
    public SpinnerItemListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long rowId) {
        int listenerType = this.type;
        Object obj = this.target;
        switch (listenerType) {
            case 0:
                Intrinsics.checkNotNullParameter(adapterView, "parent");
                MainActivity mainActivity = (MainActivity) obj;
                SecureKeyStore secureKeyStore = mainActivity.envData;
                AppSettings appSettings = null;
                if (secureKeyStore != null) {
                    // The list is read fresh from storage on each selection and sorted in the same
                    // case-insensitive name order as comparator type 1. The position must index
                    // into that order, so the spinner's entries have to be listed the same way.
                    List servers = new MapServerStore(secureKeyStore).getMapServers();
                    List sortedServers = CollectionsKt.sortedWith(servers, new SortingComparator(1));
                    // A position outside the sorted list, including any position when no servers
                    // are stored, does nothing.
                    if (position >= 0 && position < sortedServers.size()) {
                        MapServer mapServer = (MapServer) sortedServers.get(position);
                        String id = mapServer.getId();
                        AppSettings appSettings2 = mainActivity.settingsStorage;
                        if (appSettings2 != null) {
                            appSettings = appSettings2;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("_settingsStorage");
                            throw null;
                        }
                        // Reselecting the current server returns without touching the style, so
                        // the style already chosen is kept.
                        if (!Intrinsics.areEqual(id, appSettings.getMapServerId())) {
                            AppLogger.logger.debug("[USR-CLK] drawer map server " + mapServer.getId());
                            try {
                                if (Build.VERSION.SDK_INT >= 30) {
                                    adapterView.performHapticFeedback(16);
                                }
                            } catch (Exception e) {
                                AppLogger.logger.error("Vibrate.Ack failed: " + e.getMessage());
                            }
                            // The settings are re-read before each use, and each read throws the
                            // Kotlin uninitialised-property exception if settingsStorage was never
                            // set.
                            AppSettings appSettings3 = mainActivity.settingsStorage;
                            if (appSettings3 != null) {
                                appSettings3.setMapServerId(mapServer.getId());
                                List<String> availableStyles = mapServer.getAvailableStyles();
                                // The style always follows the server: the first listed style is
                                // used, e.g. styles [satellite, terrain] give satellite, and
                                // 'default' is used when the server lists none.
                                String str = (String) CollectionsKt.firstOrNull(availableStyles);
                                if (str == null) {
                                    str = "default";
                                }
                                AppSettings appSettings4 = mainActivity.settingsStorage;
                                if (appSettings4 != null) {
                                    appSettings4.setMapStyle(str);
                                    ToolbarDrawerBinding toolbarDrawerBinding = mainActivity.binding;
                                    if (toolbarDrawerBinding == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }
                                    // The style spinner, found by tag inside the drawer's settings
                                    // grid, is set up again after the server and style are saved.
                                    // If the scroll view, grid or spinner is missing, this step is
                                    // skipped and the broadcast is still sent.
                                    ScrollView scrollView = (ScrollView) toolbarDrawerBinding.navScrollView;
                                    if (scrollView != null) {
                                        GridLayout gridLayout = (GridLayout) scrollView.findViewById(R.id.nav_settings_grid);
                                        if (gridLayout != null) {
                                            Spinner spinner = (Spinner) gridLayout.findViewWithTag(mainActivity.mapStyleSpinnerTag);
                                            if (spinner != null) {
                                                mainActivity.setupMapStyleSpinner(spinner);
                                            }
                                        }
                                    }
                                    // The broadcast goes out only after both settings are written,
                                    // so receivers reading them see the new server and style
                                    // together.
                                    LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(new Intent("com.calvivan.xopoz.MAP_STYLE_CHANGED"));
                                    AppLogger.logger.info("Map server changed from navigation drawer to: " + mapServer.getId() + ", style reset to: " + str);
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("_settingsStorage");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("_settingsStorage");
                            throw null;
                        }
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("_envData");
                throw null;
            case 3:
                // The spinner position is taken as an index into the colour table, so the spinner
                // must list colours in the same order as Colors.
                ColorAvailable colorByIndex = Colors.INSTANCE.getColorByIndex(position);
                int colorInt = colorByIndex.getColorInt();
                String hexValue = colorByIndex.getHexValue();
                SettingsFragment settingsFragment = (SettingsFragment) obj;
                // The hex form is saved in the settings, while the integer form goes to the device
                // update.
                settingsFragment.saveDeviceColor(hexValue);
                settingsFragment.updateDevice(new DeviceCopyMapper(colorInt));
                AppLogger.logger.debug("Device color updated: " + colorByIndex.getHexValue());
                return;
            default:
                ((kotlin.jvm.functions.Function0) obj).invoke();
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        // Only type 0 checks its argument; a cleared selection changes no state in any type.
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(adapterView, "parent");
                return;
            default:
                return;
        }
    }

    private final void onSelectionCleared(AdapterView adapterView) {
    }

    private final void onSelectionReset(AdapterView adapterView) {
    }

    private final void onSelectionHidden(AdapterView adapterView) {
    }

    private final void onSelectionChanged(AdapterView adapterView) {
    }
}
