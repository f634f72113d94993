package app.ui.binding;

import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

/**
 * View binding of res/layout/activity_forgot_password.xml, under the name the code gives it (written by
 * hand; ForgotPasswordActivity looks the views up and hands them in). The listeners and the job name the
 * same views emailInput, submitButton and errorText.
 */
public final class GeoFencingBinding {
    public final NestedScrollView root;
    public final MaterialButton button;
    public final TextInputEditText text;
    public final CircularProgressIndicator progress;
    public final TextView linkText;
    public final TextView messageText;
    public final MaterialButton submitButton;
    public final TextInputEditText emailInput;
    public final TextView errorText;

    /** variant: the layout variant the caller built this for (the forgot-password screen passes 1). */
    public GeoFencingBinding(NestedScrollView root, MaterialButton button, TextInputEditText text,
                             CircularProgressIndicator progress, TextView linkText, TextView messageText, int variant) {
        this.root = root;
        this.button = button;
        this.text = text;
        this.progress = progress;
        this.linkText = linkText;
        this.messageText = messageText;
        this.submitButton = button;
        this.emailInput = text;
        this.errorText = messageText;
    }

    public NestedScrollView getRoot() {
        return root;
    }
}
