package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvivan.xopoz.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding of res/layout/activity_login.xml (written by hand: no build step generates bindings here).
 * LoginActivity and LoginClickListener name some views differently; both names are fields on the same view.
 */
public final class ActivityLoginBinding {
    private final ScrollView rootView;
    public final MaterialCardView loginCard;
    public final TextView tvTitle;
    public final TextInputLayout tilIdentifier;
    public final TextInputEditText emailInput;
    public final TextInputEditText passwordInput;
    public final LinearLayout registerSection;
    public final CheckBox cbTerms;
    public final TextView termsTextView;
    public final TextView registerNotice;
    public final TextView errorText;
    public final CircularProgressIndicator progressIndicator;
    public final MaterialButton loginButton;
    public final TextView switchModeText;
    public final TextView requestLinkText;
    public final TextView resendEmailText;
    public final MaterialButton registerButton;
    public final TextView versionText;
    public final MaterialCardView progressCard;
    public final TextView progressTitle;
    /** LoginClickListener's names for emailInput, passwordInput, loginButton, switchModeText and requestLinkText. */
    public final TextInputEditText etIdentifier;
    public final TextInputEditText etPassword;
    public final MaterialButton btnLogin;
    public final TextView tvToggleMode;
    public final TextView forgotPasswordLink;

    private ActivityLoginBinding(ScrollView rootView) {
        this.rootView = rootView;
        loginCard = rootView.findViewById(R.id.loginCard);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tilIdentifier = rootView.findViewById(R.id.tilIdentifier);
        emailInput = rootView.findViewById(R.id.emailInput);
        passwordInput = rootView.findViewById(R.id.passwordInput);
        registerSection = rootView.findViewById(R.id.registerSection);
        cbTerms = rootView.findViewById(R.id.cbTerms);
        termsTextView = rootView.findViewById(R.id.termsTextView);
        registerNotice = rootView.findViewById(R.id.registerNotice);
        errorText = rootView.findViewById(R.id.errorText);
        progressIndicator = rootView.findViewById(R.id.progressIndicator);
        loginButton = rootView.findViewById(R.id.loginButton);
        switchModeText = rootView.findViewById(R.id.switchModeText);
        requestLinkText = rootView.findViewById(R.id.requestLinkText);
        resendEmailText = rootView.findViewById(R.id.resendEmailText);
        registerButton = rootView.findViewById(R.id.registerButton);
        versionText = rootView.findViewById(R.id.versionText);
        progressCard = rootView.findViewById(R.id.progressCard);
        progressTitle = rootView.findViewById(R.id.progressTitle);
        etIdentifier = emailInput;
        etPassword = passwordInput;
        btnLogin = loginButton;
        tvToggleMode = switchModeText;
        forgotPasswordLink = requestLinkText;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_login, null, false));
    }

    public static ActivityLoginBinding bind(View view) {
        return new ActivityLoginBinding((ScrollView) view);
    }
}
