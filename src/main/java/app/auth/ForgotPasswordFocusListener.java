package app.auth;

import android.view.View;
import android.widget.TextView;

import com.calvivan.xopoz.ForgotPasswordActivity;
import com.calvivan.xopoz.ResetPasswordActivity;

import app.export.VisibilityManager;
import app.ui.binding.GeoFencingBinding;
import q1.c_2;
import q1.h_2;

public final class ForgotPasswordFocusListener implements View.OnFocusChangeListener {

    public final int type;

    public final Object target;

    /**
     * Types 0 and 1 expect ForgotPasswordActivity and ResetPasswordActivity respectively. Types 2
     * and 3+ expect c_2 and h_2.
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
                // Only gaining focus clears the error. Losing focus leaves any shown error in
                // place.
                if (hasFocus) {
                    GeoFencingBinding geoFencingBinding = ((ForgotPasswordActivity) obj).binding;
                    if (geoFencingBinding != null) {
                        ((TextView) geoFencingBinding.errorText).setVisibility(8);
                        return;
                    } else {
                        m3.h_2.j("_binding");
                        throw null;
                    }
                } else {
                    return;
                }
            case 1:
                int state = ResetPasswordActivity.DEFAULT_STATE;
                // Same rule as case 0: the error is hidden only when the field gains focus.
                if (hasFocus) {
                    VisibilityManager visibilityManager = ((ResetPasswordActivity) obj).binding;
                    if (visibilityManager != null) {
                        ((TextView) visibilityManager.errorText).setVisibility(8);
                        return;
                    } else {
                        m3.h_2.j("_binding");
                        throw null;
                    }
                } else {
                    return;
                }
            case 2:
                c_2 iconDelegate = (c_2) obj;
                // Runs on both gaining and losing focus.
                iconDelegate.t(iconDelegate.u());
                return;
            default:
                h_2 menuDelegate = (h_2) obj;
                // Runs on both gaining and losing focus. The extra calls happen only on loss.
                menuDelegate.l = hasFocus;
                menuDelegate.q();
                if (!hasFocus) {
                    menuDelegate.t(false);
                    menuDelegate.m = false;
                    return;
                }
                return;
        }
    }
}
