package app.ui.binding;

import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

/**
 * View binding of res/layout/activity_reset_password.xml, under the name the code gives it (written by
 * hand; ResetPasswordActivity looks the views up and hands them in): primary is the submit button, lock
 * the new-password field, message the result text (errorText to the focus listener, cachedVizSet to the submit listener).
 */
public final class VisibilityManager {
    public final NestedScrollView root;
    public final MaterialButton primary;
    public final TextInputEditText lock;
    public final CircularProgressIndicator progress;
    public final TextView message;
    public final TextView errorText;
    /** ActionClickListener's name for the message view, hidden while a request runs. */
    public final TextView cachedVizSet;

    public VisibilityManager(NestedScrollView root, MaterialButton primary, TextInputEditText lock,
                             CircularProgressIndicator progress, TextView message) {
        this.root = root;
        this.primary = primary;
        this.lock = lock;
        this.progress = progress;
        this.message = message;
        this.errorText = message;
        this.cachedVizSet = message;
    }

    public NestedScrollView getRoot() {
        return root;
    }
}
