/*
 * Handles the two buttons of the forgot-password screen, chosen by the type given at construction:
 * type 0 validates the entered email and starts the reset request, and any other type closes the
 * activity. Validation trims the input. If the email is empty or not an email address, the
 * activity shows a localized error message. Otherwise the activity is put into its loading state
 * and ForgotPasswordJob is launched in the activity's lifecycle scope. The binding must be
 * initialised before a click, or the Kotlin uninitialised-property exception is thrown.
 */
package app.auth;

import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.calvivan.xopoz.ForgotPasswordActivity;
import com.calvivan.xopoz.R;

import app.ui.binding.GeoFencingBinding;
import kotlin.jvm.internal.Intrinsics;

public final class ForgotPasswordClickListener implements View.OnClickListener {

    public final int type;

    public final ForgotPasswordActivity activity;

    public ForgotPasswordClickListener(ForgotPasswordActivity forgotPasswordActivity, int type) {
        this.type = type;
        this.activity = forgotPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        ForgotPasswordActivity forgotPasswordActivity = this.activity;
        switch (this.type) {
            case 0:
                ForgotPasswordActivity.Companion companion = ForgotPasswordActivity.Companion;
                timber.log.Timber.i("[USR-CLK] forgot-password submit");
                GeoFencingBinding geoFencingBinding = forgotPasswordActivity._binding;
                if (geoFencingBinding != null) {
                    String email = kotlin.text.StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) geoFencingBinding.emailInput).getText())).toString();
                    if (email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        String string = forgotPasswordActivity.getString(R.string.forgot_password_error_invalid);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        forgotPasswordActivity.showMessage(string, true);
                        return;
                    }
                    forgotPasswordActivity.setLoading(true);
                    GeoFencingBinding geoFencingBinding2 = forgotPasswordActivity._binding;
                    if (geoFencingBinding2 != null) {
                        ((TextView) geoFencingBinding2.errorText).setVisibility(8);
                        // Running in the lifecycle scope ties the job to the activity, so the job
                        // is cancelled when the activity is destroyed.
                        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(forgotPasswordActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ForgotPasswordJob(forgotPasswordActivity, email));
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("_binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("_binding");
                throw null;
            // Any type other than 0 lands here, not only 1.
            default:
                ForgotPasswordActivity.Companion companion2 = ForgotPasswordActivity.Companion;
                timber.log.Timber.i("[USR-CLK] forgot-password back to login");
                forgotPasswordActivity.finish();
                return;
        }
    }
}
