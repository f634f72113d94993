/*
 * Clears the error message of a password screen as soon as one of its fields gains focus. Type 0
 * works on a ForgotPasswordActivity and type 1 on a ResetPasswordActivity, and each reaches its
 * error text through that activity's binding; losing focus changes nothing.
 */
package app.auth;

import android.view.View;
import android.widget.TextView;

import com.calvivan.xopoz.ForgotPasswordActivity;
import com.calvivan.xopoz.ResetPasswordActivity;

import app.ui.binding.VisibilityManager;
import app.ui.binding.GeoFencingBinding;

public final class ForgotPasswordFocusListener implements View.OnFocusChangeListener {

    public final int type;

    public final Object target;

    /**
     * Types 0 and 1 expect ForgotPasswordActivity and ResetPasswordActivity respectively. Types 2
     * and up do nothing.
     */
    public ForgotPasswordFocusListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int listenerType = this.type;
        Object obj = this.target;
        switch (listenerType) {
            case 0:
                ForgotPasswordActivity.Companion companion = ForgotPasswordActivity.Companion;
                // Only gaining focus acts; losing focus leaves the error text as it was.
                if (hasFocus) {
                    GeoFencingBinding geoFencingBinding = ((ForgotPasswordActivity) obj)._binding;
                    if (geoFencingBinding != null) {
                        ((TextView) geoFencingBinding.errorText).setVisibility(8);
                        return;
                    } else {
                        // The binding must be set before any field can gain focus; otherwise the
                        // Kotlin uninitialised-property exception is thrown.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("_binding");
                        throw null;
                    }
                } else {
                    return;
                }
            case 1:
                int state = ResetPasswordActivity.DEFAULT_STATE;
                if (hasFocus) {
                    // Same as type 0, but it goes through the reset screen's binding, which is a
                    // different class.
                    VisibilityManager visibilityManager = ((ResetPasswordActivity) obj)._binding;
                    if (visibilityManager != null) {
                        ((TextView) visibilityManager.errorText).setVisibility(8);
                        return;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("_binding");
                        throw null;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
