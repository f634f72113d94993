/*
 * Routes taps on several screens to one handler chosen by action, casting target to the screen
 * that action expects: stopping an alarm popup, submitting a new password, sending an emergency
 * alarm, saving a geofence, or stopping a ringing screen. Most branches read state from the
 * screen, update its views, and hand slow work to a coroutine job started in the screen's
 * lifecycle scope. The ring-stop branch instead waits for its job before closing the activity. An
 * action value with no matching case does nothing.
 */
package app.auth;

import android.content.Context;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ResetPasswordActivity;
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment;
import com.calvivan.xopoz.ui.ring.RingActivity;

import app.alarm.AlarmCompositionFragment;
import app.alarm.AlarmSendJob;
import helpers.NotificationHelper;
import app.ui.binding.VisibilityManager;
import app.nav.menu.DeviceIdGenerator;
import app.storage2.CacheClearJob;
import app.common.ToastHelper;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import geofencing.GeoFenceSaver;
import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.util.Base64;
import java.util.List;

public final class ActionClickListener implements View.OnClickListener {
    /** Selects which click handler runs. */
    public final int action;
    /**
     * The screen the chosen branch works on; if its type does not match the action, the first cast
     * in onClick throws ClassCastException.
     */
    public final Object target;

    /**
     * The target must match the action: 0 MainActivity, 1 ResetPasswordActivity, 3
     * AlarmCompositionFragment, 4 GeoFencingFragment, 5 RingActivity.
     */
    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.action) {

            case 0: {
                MainActivityCompanion companion = MainActivity.Companion;
                MainActivity self = (MainActivity) obj;
                // An exception from stopping the alarm or dismissing the dialog skips the
                // remaining steps, including the toast, and is only logged.
                try {
                    NotificationHelper helper = self.notificationHelper;
                    if (helper != null) helper.stopAlarm();
                    AlertDialog dialog = self.alertDialog;
                    if (dialog != null) dialog.dismiss();
                    self.alertDialog = null;
                    // The pending id is taken and cleared before the job starts, so a second tap
                    // finds null and starts no second key-clearing job.
                    String secId = self.pendingMsgSecId;
                    self.pendingMsgSecId = null;
                    if (secId != null) {
                        // launch returns at once; clearing runs in the activity's lifecycle scope
                        // and is cancelled if the activity is destroyed first.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(self), EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT, new ClearStoredKeyJob(secId, null));
                    }
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(self, "Alarm stopped", 0).show();
                    AppLogger.logger.info("Alarm popup dismissed and alarm stopped");
                } catch (Exception e) {
                    AppLogger.logger.errorWithCause("Error stopping alarm", new Object[0], e);
                }

                break;
            }
            case 1: {
                int state = ResetPasswordActivity.DEFAULT_STATE;
                AppLogger.logger.info("[USR-CLK] set new password");

                ResetPasswordActivity self = (ResetPasswordActivity) obj;
                VisibilityManager visibilityManager = self._binding;
                // The call throws for an unset binding, so execution never continues past this
                // branch.
                if (visibilityManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_binding");
                    throw null;
                }
                String password = String.valueOf(((TextInputEditText) visibilityManager.lock).getText());
                String token = self.token;
                // A null, empty or whitespace-only token such as "  " skips the request and shows
                // the invalid-token message instead.
                if (token != null && !StringsKt.isBlank(token)) {
                    // The password is sent as Base64 of its UTF-8 bytes; for example "abc" becomes
                    // "YWJj".
                    Base64.Encoder encoder = Base64.getEncoder();
                    byte[] bytes = password.getBytes(Charsets.UTF_8);
                    String encodedPassword = encoder.encodeToString(bytes);
                    // Loading is switched on and the TextView held in cachedVizSet is hidden
                    // before the job starts; the job receives the token and the encoded password.
                    self.setLoading(true);
                    VisibilityManager statusBinding = self._binding;
                    if (statusBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                        throw null;
                    }
                    ((TextView) statusBinding.cachedVizSet).setVisibility(View.GONE);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(self), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new PasswordResetJob(self, token, encodedPassword, null));
                    break;
                }
                String string = self.getString(R.string.reset_security_token_is_invalid);
                self.showError(string);
                break;
            }
            case 3: {

                AppLogger.logger.info("[USR-CLK] send alarm");

                AlarmCompositionFragment fragment = (AlarmCompositionFragment) obj;
                // Runs on every tap, before the team check, so it also happens when nothing is
                // sent.
                DeviceIdGenerator.handleUserClick(fragment.requireContext());
                EditText editText = fragment.messageInput;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_messageEditText");
                    throw null;
                }
                // The message is read even when empty; only an empty team list stops the send.
                String messageText = editText.getText().toString();
                List teams = fragment.selectedTeams;
                if (teams == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_selectedTeams");
                    throw null;
                }
                // With no teams selected only a short toast appears, and the button stays enabled.
                if (teams.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), "No teams selected", 0).show();
                } else {
                    View sendView = fragment.sendButton;
                    if (sendView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("_sendButton");
                        throw null;
                    }
                    // The button is disabled and relabelled before the job is launched, so further
                    // taps cannot start another send while it runs; the job gets the fragment and
                    // the message text, not the team list.
                    sendView.setEnabled(false);
                    TextView sendText = fragment.sendButton;
                    if (sendText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("_sendButton");
                        throw null;
                    }
                    sendText.setText("SENDING EMERGENCY...");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new AlarmSendJob(fragment, messageText, null));
                }

                break;
            }
            case 4: {

                AppLogger.logger.info("[USR-CLK] geofence save");
                GeoFencingFragment fragment = (GeoFencingFragment) obj;
                // launch does not rethrow exceptions raised inside GeoFenceSaver, so this catch
                // covers only the logging and the start of the job; on failure the exception
                // message is shown after the fixed prefix.
                try {
                    AppLogger.logger.info("Saving GeoFence:");
                    AppLogger.logger.info("- Members: " + fragment.selectedGroupIds);
                    AppLogger.logger.info("- POIs: " + fragment.selectedPoiIds);
                    AppLogger.logger.info("- Action: " + fragment.triggerEvent);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GeoFenceSaver(fragment, null));
                } catch (Exception e) {
                    AppLogger.logger.errorWithCause("Error initializing geofence save process", new Object[0], e);
                    Context context = fragment.requireContext();
                    String message = e.getMessage();
                    ToastHelper.showToast("Failed to create geofence: ", message, context, 0);
                }

                break;
            }

            case 5: {

                AppLogger.logger.info("[USR-CLK] ring stop");

                RingActivity ringActivity = (RingActivity) obj;
                NotificationHelper bigTextStyle = ringActivity.ringtonePlayer;
                if (bigTextStyle == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_ringtonePlayer");
                    throw null;
                }
                // Playback stops before the blocking wait below, so the sound ends at once even if
                // clearing the key takes time.
                bigTextStyle.stopPlayback();
                String secId = ringActivity.messageSecId;
                if (secId != null) {
                    try {
                    // runBlocking holds the click thread until ClearStoredKeyJob finishes, so
                    // finish() runs only after the key is cleared, unlike the asynchronous launch
                    // in action 0.
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new ClearStoredKeyJob(secId, null));
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early; the interrupt flag is restored, and
                        // the activity still finishes.
                        Thread.currentThread().interrupt();
                    }
                }
                ringActivity.finish();

                break;
            }
        }
    }
}
