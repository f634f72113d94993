/*
 * A span that, when its text is tapped, opens the terms-of-service page through ACTION_VIEW from
 * the stored LoginActivity. If starting that activity throws, it logs the error and shows a long
 * toast with the address instead.
 */
package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.calvivan.xopoz.LoginActivity;
import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

public final class TermsClickableSpan extends ClickableSpan {
    public final LoginActivity activity;

    public TermsClickableSpan(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        // ClickableSpan passes the view that was tapped; a null view fails here under the
        // parameter name widget.
        Intrinsics.checkNotNullParameter(view, "widget");
        AppLogger.logger.debug("[USR-CLK] terms of service link tapped");
        LoginActivity loginActivity = this.activity;
        // Works only as a null check on the stored activity before it is used as the Context.
        loginActivity.getClass();
        try {
            loginActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/app/terms-of-service.html")));
            AppLogger.logger.debug("Opened Terms of Service: https://vendor.example/app/terms-of-service.html");
        } catch (Exception e) {
            AppLogger.logger.error("Failed to open Terms of Service", new Object[0], e);
            Toast.makeText(loginActivity, "Could not open browser. Please visit: https://vendor.example/app/terms-of-service.html", 1).show();
        }
    }
}
