/*
 * Receives activity results for the settings screen; kind decides how the result object is read.
 * Kinds 0 and 1 are permission answers given as a Boolean. Kind 2 and any other value are a
 * document Uri for GPX or CSV export. Both permission answers refresh the fragment's authorization
 * states, and a location grant also starts the location service through LocationServiceControl. A
 * non-null export Uri launches GpxExportTask or CsvExportTask in the view lifecycle scope.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;

import app.location.LocationServiceControl;
import app.common.ToastHelper;
import com.calvivan.xopoz.service.LocationService;
import com.calvivan.xopoz.ui.settings.SettingsFragment;
import timber.log.Timber;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.activity.result.ActivityResultCallback;

public final class SettingsResultHandler implements ActivityResultCallback<Object> {
    /**
     * Must match the launcher this callback was registered with, because the result is cast
     * according to kind.
     */
    public final int kind;
    public final SettingsFragment settingsFragment;

    public SettingsResultHandler(SettingsFragment settingsFragment, int kind) {
        this.kind = kind;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onActivityResult(Object o) {
        switch (kind) {
            case 0: {
                // Unboxing throws NullPointerException if the result object is null.
                boolean granted = (Boolean) o;
                Timber.i(ToastHelper.formatFlag("Location permission result: ", granted));
                SettingsFragment fragment = this.settingsFragment;
                // The states are refreshed on both grant and denial, before any service start.
                fragment.updateAuthorizationStates();
                if (granted) {
                    LocationServiceControl companion = LocationServiceControl.INSTANCE;
                    Context context = fragment.requireContext();
                    // Throws NullPointerException at once if the companion is null.
                    companion.getClass();
                    companion.startService(context);
                }
                break;
            }
            case 1: {
                boolean granted2 = (Boolean) o;
                Timber.i(ToastHelper.formatFlag("Notification permission result: ", granted2));
                this.settingsFragment.updateAuthorizationStates();
                if (!granted2) {
                    Timber.w("Notification permission denied - notifications will not be shown");
                }
                break;
            }
            case 2: {
                Uri uri = (Uri) o;
                // A null Uri means no document was picked, so nothing is exported.
                if (uri != null) {
                    SettingsFragment fragment3 = this.settingsFragment;
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment3.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GpxExportTask(fragment3, uri, null));
                } else {
                    Timber.i("GPX export cancelled by user");
                }
                break;
            }
            default: {
                Uri uri2 = (Uri) o;
                // Same null-Uri rule as the GPX case, but launches the CSV task.
                if (uri2 != null) {
                    SettingsFragment fragment2 = this.settingsFragment;
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment2.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CsvExportTask(fragment2, uri2, null));
                } else {
                    Timber.i("CSV export cancelled by user");
                }
                break;
            }
        }
    }
}
