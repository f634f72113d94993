/*
 * Saves an edited settings field when it loses focus; action selects the field. Case 0 handles the
 * device display name in editText1 and case 1 the device ticker in editText2. Any other value
 * handles the user display name in editText3. A value is sent only when it is non-empty and
 * differs from the current one in obj. Device changes go to updateDeviceSettings as a TeamFilter
 * built from the new text. User changes launch UpdateUserProfileJob in the view lifecycle scope.
 */
package app.settings;

import android.view.View;
import android.widget.EditText;

import app.ui.binding.SettingsBinding;
import app.remote.TeamFilter;
import app.common.ToastHelper;
import com.calvivan.xopoz.model.DeviceDetails;
import com.calvivan.xopoz.model.UserProfile;
import com.calvivan.xopoz.ui.settings.SettingsFragment;
import timber.log.Timber;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class SettingsFocusListener implements View.OnFocusChangeListener {
    /**
     * The runtime type must match action: DeviceDetails for 0 and 1, UserProfile for anything
     * else. Otherwise the casts below throw ClassCastException.
     */
    public final Object obj;
    public final int action;
    public final SettingsFragment settingsFragment;

    public SettingsFocusListener(SettingsFragment settingsFragment, Object obj, int action) {
        this.action = action;
        this.settingsFragment = settingsFragment;
        this.obj = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (action == 0) {
            if (!hasFocus) {
                // Focus lost from editText1
                SettingsFragment fragment = this.settingsFragment;
                SettingsBinding binding = fragment.binding;
                // binding is a nullable fragment field; checkNotNull throws NullPointerException
                // if it is null when focus leaves.
                Intrinsics.checkNotNull(binding);
                EditText editText = binding.editText1;
                String stringValue = ToastHelper.trimmedText(editText);
                // An emptied field sends nothing, so an empty value is never saved.
                if (stringValue.length() > 0) {
                    String currentName = ((DeviceDetails) obj).getDisplayName();
                    // Example: with current name "Rover", leaving "Rover" in the field sends
                    // nothing, while "Rover2" sends an update.
                    if (!stringValue.equals(currentName)) {
                        TeamFilter filter = new TeamFilter(stringValue, 7);
                        fragment.updateDeviceSettings((Function1) filter);
                    }
                }
            }
        } else if (action == 1) {
            if (!hasFocus) {
                // Focus lost from editText2
                SettingsFragment fragment = this.settingsFragment;
                SettingsBinding binding = fragment.binding;
                // Same null check as for editText1.
                Intrinsics.checkNotNull(binding);
                EditText editText = binding.editText2;
                String stringValue = ToastHelper.trimmedText(editText);
                // Same rule as the name field: empty text sends nothing and an unchanged ticker is
                // skipped.
                if (stringValue.length() > 0) {
                    String currentTicker = ((DeviceDetails) obj).getTicker();
                    if (!stringValue.equals(currentTicker)) {
                        TeamFilter filter = new TeamFilter(stringValue, 6);
                        fragment.updateDeviceSettings((Function1) filter);
                    }
                }
            }
        } else {
            // Focus lost from editText3
            if (!hasFocus) {
                SettingsFragment fragment3 = this.settingsFragment;
                SettingsBinding binding = fragment3.binding;
                Intrinsics.checkNotNull(binding);
                EditText editText3 = binding.editText3;
                String stringValue3 = ToastHelper.trimmedText(editText3);
                if (stringValue3.length() > 0) {
                    String currentDisplayName = ((UserProfile) obj).getDisplayName();
                    if (!stringValue3.equals(currentDisplayName)) {
                        // The current ticker goes to the job unchanged, together with the new
                        // display name.
                        String currentTicker = ((UserProfile) obj).getTicker();
                        CoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(fragment3.getViewLifecycleOwner());
                        UpdateUserProfileJob job = new UpdateUserProfileJob(stringValue3, currentTicker, fragment3, null);
                        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
                        // Logged as soon as the job is launched, before it runs, so this line does
                        // not confirm that the update succeeded.
                        Timber.d("User display name updated: ".concat(stringValue3));
                    }
                }
            }
        }
    }
}
