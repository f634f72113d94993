package app.auth;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;

import app.location.SecureKeyStore;
import app.settings.DeviceCopyMapper;
import app.storage.AppSettings;
import app.storage.MapServerStore;
import app.trackmanager.TrackGroupSelectedCallback;
import app.ui.binding.ToolbarDrawerBinding;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.ColorAvailable;
import com.calvivan.xopoz.model.Colors;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.util.List;

import k.G0_2;
import k.v0_2;
import m3.h_2;

public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    public final int type;

    public final Object target;

    /**
     * target must be the type each branch casts to: MainActivity for 0, G0_2 for 1, SearchView for
     * 2, SettingsFragment for 3, and TrackGroupSelectedCallback for any other value. A mismatch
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
                h_2.e("parent", adapterView);
                MainActivity mainActivity = (MainActivity) obj;
                SecureKeyStore secureKeyStore = mainActivity.envData;
                AppSettings appSettings = null;
                if (secureKeyStore != null) {
                    List servers = new MapServerStore(secureKeyStore).getMapServers();
                    // Case 1 must match the order the spinner shows; position is an index into
                    // this sorted copy.
                    List sortedServers = Z2.k_2.G0(servers, new SortingComparator(1));
                    // An out-of-range position changes nothing.
                    if (position >= 0 && position < sortedServers.size()) {
                        MapServer mapServer = (MapServer) sortedServers.get(position);
                        String id = mapServer.getId();
                        AppSettings appSettings2 = mainActivity.settingsStorage;
                        if (appSettings2 != null) {
                            appSettings = appSettings2;
                        } else {
                            h_2.j("_settingsStorage");
                            throw null;
                        }
                        // A Spinner also reports its initial selection. Reselecting the current
                        // server therefore returns here without touching the style or sending a
                        // broadcast.
                        if (!h_2.a(id, appSettings.getMapServerId())) {
                            O3.c_2.a.d("[USR-CLK] drawer map server " + mapServer.getId());
                            try {
                                // Haptic feedback is only requested on API 30 and above. A failure
                                // is only logged, and the server change still goes ahead.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    adapterView.performHapticFeedback(16);
                                }
                            } catch (Exception e) {
                                O3.c_2.a.b("Vibrate.Ack failed: " + e.getMessage());
                            }
                            AppSettings appSettings3 = mainActivity.settingsStorage;
                            if (appSettings3 != null) {
                                appSettings3.setMapServerId(mapServer.getId());
                                // Styles belong to a server, so the stored style is reset together
                                // with the server id. A null result falls back to "default".
                                List<String> availableStyles = mapServer.getAvailableStyles();
                                String str = (String) Z2.k_2.t0(availableStyles);
                                if (str == null) {
                                    str = "default";
                                }
                                AppSettings appSettings4 = mainActivity.settingsStorage;
                                if (appSettings4 != null) {
                                    appSettings4.setMapStyle(str);
                                    ToolbarDrawerBinding toolbarDrawerBinding = mainActivity.binding;
                                    if (toolbarDrawerBinding == null) {
                                        h_2.j("binding");
                                        throw null;
                                    }
                                    // The style spinner is rebuilt only when the drawer views are
                                    // found. If any are missing, the rebuild is skipped, but the
                                    // broadcast below is still sent.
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
                                    // Sent after both settings are written, so receivers read the
                                    // new server and style.
                                    e0.c_2.a(mainActivity).c(new Intent("com.calvivan.xopoz.MAP_STYLE_CHANGED"));
                                    O3.c_2.a.a("Map server changed from navigation drawer to: " + mapServer.getId() + ", style reset to: " + str);
                                    return;
                                }
                                h_2.j("_settingsStorage");
                                throw null;
                            }
                            h_2.j("_settingsStorage");
                            throw null;
                        }
                        return;
                    }
                    return;
                }
                h_2.j("_envData");
                throw null;
            case 1:
                // -1 is AdapterView.INVALID_POSITION, and it is ignored.
                if (position != -1) {
                    v0_2 listView = ((G0_2) obj).f;
                    if (listView != null) {
                        listView.setListSelectionHidden(false);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ((SearchView) obj).q(position);
                return;
            case 3:
                // position is used directly as a color index, so the spinner's entries must follow
                // the Colors index order.
                ColorAvailable colorByIndex = Colors.INSTANCE.getColorByIndex(position);
                int colorInt = colorByIndex.getColorInt();
                String hexValue = colorByIndex.getHexValue();
                SettingsFragment settingsFragment = (SettingsFragment) obj;
                // The hex value is saved before the device is updated with the int form of the
                // same color.
                settingsFragment.saveDeviceColor(hexValue);
                settingsFragment.updateDevice(new DeviceCopyMapper(colorInt));
                O3.c_2.a.d("Device color updated: " + colorByIndex.getHexValue());
                return;
            default:
                ((TrackGroupSelectedCallback) obj).invoke();
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.type) {
            case 0:
                h_2.e("parent", adapterView);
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
