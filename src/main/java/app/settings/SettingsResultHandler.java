package app.settings;

import android.content.Context;
import android.net.Uri;

import app.location.LocationServiceControl;
import app.util.ToastHelper;
import com.calvivan.xopoz.service.LocationService;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

/**
 * Handles four activity results, chosen by kind: 0 is the location permission, 1 the notification
 * permission, 2 the GPX export URI, and any other value the CSV export URI.
 */
public final class SettingsResultHandler implements androidx.activity.result.b_2 {
    public final int kind;
    public final SettingsFragment settingsFragment;

    public SettingsResultHandler(SettingsFragment settingsFragment, int kind) {
        this.kind = kind;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void b(Object o) {
        switch (kind) {
            case 0: {
                boolean granted = (Boolean) o;
                O3.c_2.a.a(ToastHelper.formatFlag("Location permission result: ", granted));
                SettingsFragment fragment = this.settingsFragment;
                // Authorization states are refreshed whether or not permission was granted.
                fragment.updateAuthorizationStates();
                if (granted) {
                    LocationServiceControl companion = LocationService.Companion;
                    Context context = fragment.V();
                    companion.getClass();
                    // The location service is started only after the permission is granted.
                    LocationServiceControl.startService(context);
                }
                break;
            }
            case 1: {
                boolean granted2 = (Boolean) o;
                O3.c_2.a.a(ToastHelper.formatFlag("Notification permission result: ", granted2));
                this.settingsFragment.updateAuthorizationStates();
                if (!granted2) {
                    O3.c_2.a.h("Notification permission denied - notifications will not be shown");
                }
                break;
            }
            case 2: {
                Uri uri = (Uri) o;
                // A null URI means the user cancelled. Nothing is exported and only a log line is
                // written.
                if (uri != null) {
                    SettingsFragment fragment3 = this.settingsFragment;
                    v3.D_2.m(androidx.lifecycle.L_2.e(fragment3.r()), null, new GpxExportTask(fragment3, uri, null), 3);
                } else {
                    O3.c_2.a.a("GPX export cancelled by user");
                }
                break;
            }
            default: {
                Uri uri2 = (Uri) o;
                if (uri2 != null) {
                    SettingsFragment fragment2 = this.settingsFragment;
                    // Any kind other than 0, 1 or 2 ends up here and runs the CSV export.
                    v3.D_2.m(androidx.lifecycle.L_2.e(fragment2.r()), null, new CsvExportTask(fragment2, uri2, null), 3);
                } else {
                    O3.c_2.a.a("CSV export cancelled by user");
                }
                break;
            }
        }
    }
}
