/*
 * Handles every tap on the login screen, chosen by action. The actions are: submit the form,
 * switch between login and register mode, open the forgot-password screen, open the privacy policy
 * page, or open the app's store page. Submitting reads the trimmed identifier and password from
 * the activity's view binding and validates them. It then turns loading on, clears any error and
 * launches a login or register coroutine in the activity's lifecycle scope. Toggling flips the
 * activity's registerMode flag and rewrites the form to match; submitting reads that same flag to
 * choose its path.
 */
package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import app.ui.binding.ActivityLoginBinding;
import com.calvivan.xopoz.ForgotPasswordActivity;
import com.calvivan.xopoz.LoginActivity;
import com.calvivan.xopoz.R;
import kotlinx.coroutines.BuildersKt;
import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LoginClickListener implements View.OnClickListener {
    // 0: login/register, 1: toggle mode, 2: forgot password, 3: privacy policy, other: upgrade app
    public final int action;

    /**
     * Supplies the binding, the registerMode flag and the showError, clearError and setLoading
     * helpers, and serves as the Context for intents, strings and toasts.
     */
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity loginActivity = this.activity;
        switch (this.action) {
            case 0:
                // Logged before any check, so a tap that fails validation still leaves a log line
                // showing the mode it was handled in.
                AppLogger.logger.debug("[USR-CLK] btnLogin tapped (registerMode=" + loginActivity.registerMode + ")");
                boolean registerMode = loginActivity.registerMode;
                // Register mode needs a valid email address, a non-empty password and the terms
                // box ticked. Login mode, in the else branch, needs only a non-empty identifier
                // and password.
                if (registerMode) {
                    // The binding is re-read and null-checked before each use; a null binding at
                    // any of these points ends in the uninitialized-property exception instead of
                    // a plain NullPointerException.
                    ActivityLoginBinding emailBinding = loginActivity._binding;
                    if (emailBinding != null) {
                        String email = StringsKt.trim((CharSequence) String.valueOf(emailBinding.etIdentifier.getText())).toString();
                        ActivityLoginBinding passwordBinding = loginActivity._binding;
                        if (passwordBinding != null) {
                            // The password is trimmed too, so leading and trailing spaces never
                            // reach the register or login call.
                            String password = StringsKt.trim((CharSequence) String.valueOf(passwordBinding.etPassword.getText())).toString();
                            // Checks run in a fixed order and stop at the first failure, so only
                            // one error shows at a time: empty email, then email pattern, then
                            // empty password, then the terms box.
                            if (email.length() == 0) {
                                String message = loginActivity.getString(R.string.error_email_required);
                                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                                loginActivity.showError(message);
                                return;
                            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                String message = loginActivity.getString(R.string.error_email_required);
                                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                                loginActivity.showError(message);
                                return;
                            } else if (password.length() == 0) {
                                String message = loginActivity.getString(R.string.error_password_required);
                                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                                loginActivity.showError(message);
                                return;
                            } else {
                                ActivityLoginBinding termsBinding = loginActivity._binding;
                                if (termsBinding != null) {
                                    // Reached only once all fields pass. An unticked box gives a
                                    // short toast (0 is Toast.LENGTH_SHORT) instead of the inline
                                    // error that showError gives for the fields.
                                    if (!termsBinding.cbTerms.isChecked()) {
                                        Toast.makeText(loginActivity, loginActivity.getString(R.string.login_terms_required), 0).show();
                                        return;
                                    } else {
                                        // Loading is set and the old error cleared before
                                        // launching. launch returns at once, so onClick ends while
                                        // the coroutine is still running in the activity's
                                        // lifecycle scope.
                                        loginActivity.setLoading(true);
                                        loginActivity.clearError();
                                        // RegisterCoroutine receives the trimmed email and
                                        // password; anything it does with the outcome happens
                                        // after this method has returned.
                                        BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(loginActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RegisterCoroutine(loginActivity, email, password));
                                        return;
                                    }
                                }
                                // Reached only when _binding is null. The call always throws, so
                                // the throw null after it never runs; it only tells the compiler
                                // that this path ends.
                                Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("_binding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                        throw null;
                    }
                } else {
                    // Login mode applies no email pattern check, so any non-empty identifier, such
                    // as a plain username, passes.
                    ActivityLoginBinding identifierBinding = loginActivity._binding;
                    if (identifierBinding != null) {
                        String identifier = StringsKt.trim((CharSequence) String.valueOf(identifierBinding.etIdentifier.getText())).toString();
                        ActivityLoginBinding passwordBinding = loginActivity._binding;
                        if (passwordBinding != null) {
                            String password = StringsKt.trim((CharSequence) String.valueOf(passwordBinding.etPassword.getText())).toString();
                            // The identifier is checked before the password, so when both are
                            // empty the identifier error is the one shown.
                            if (identifier.length() == 0) {
                                String message = loginActivity.getString(R.string.error_identifier_required);
                                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                                loginActivity.showError(message);
                                return;
                            } else if (password.length() == 0) {
                                String message = loginActivity.getString(R.string.error_password_required);
                                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                                loginActivity.showError(message);
                                return;
                            } else {
                                // Same order as in register mode: loading on and error cleared
                                // before the coroutine starts.
                                loginActivity.setLoading(true);
                                loginActivity.clearError();
                                // LoginCoroutine receives the trimmed identifier and password.
                                BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(loginActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new LoginCoroutine(loginActivity, identifier, password));
                                return;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("_binding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                        throw null;
                    }
                }
            // Case 0 has no break, but every path in it returns or throws, so control never falls
            // through into this toggle.
            case 1:
                String registerText = "register";
                // Logs the mode before the flip, so "currentMode=login" means the screen is about
                // to switch to register.
                AppLogger.logger.debug("[USR-CLK] tvToggleMode tapped (currentMode=" + (loginActivity.registerMode ? registerText : "login") + ")");
                // The flag is flipped first and every view change below reads its new value, so
                // the form always matches what the next submit will do.
                loginActivity.registerMode = !loginActivity.registerMode;
                // Clears an error left from the old mode so it does not stay visible on the
                // switched form.
                loginActivity.clearError();
                if (loginActivity.registerMode) {
                    ActivityLoginBinding titleBinding = loginActivity._binding;
                    if (titleBinding != null) {
                        // Switching to register: register texts for title, button and toggle, the
                        // register section and notice shown, the forgot-password link hidden, and
                        // the identifier field made to take an email.
                        titleBinding.tvTitle.setText(loginActivity.getString(R.string.register_title));
                        ActivityLoginBinding buttonBinding = loginActivity._binding;
                        if (buttonBinding != null) {
                            buttonBinding.btnLogin.setText(loginActivity.getString(R.string.register_button));
                            ActivityLoginBinding toggleBinding = loginActivity._binding;
                            if (toggleBinding != null) {
                                toggleBinding.tvToggleMode.setText(loginActivity.getString(R.string.register_toggle));
                                ActivityLoginBinding sectionBinding = loginActivity._binding;
                                if (sectionBinding != null) {
                                    // 0 is View.VISIBLE and 8 is View.GONE; GONE also frees the
                                    // layout space the view took.
                                    sectionBinding.registerSection.setVisibility(0);
                                    ActivityLoginBinding noticeBinding = loginActivity._binding;
                                    if (noticeBinding != null) {
                                        noticeBinding.registerNotice.setVisibility(0);
                                        ActivityLoginBinding forgotLinkBinding = loginActivity._binding;
                                        if (forgotLinkBinding != null) {
                                            forgotLinkBinding.forgotPasswordLink.setVisibility(8);
                                            ActivityLoginBinding hintBinding = loginActivity._binding;
                                            if (hintBinding != null) {
                                                hintBinding.tilIdentifier.setHint(loginActivity.getString(R.string.register_hint_email));
                                                ActivityLoginBinding inputBinding = loginActivity._binding;
                                                // 33 is the text class (1) plus the email-address
                                                // variation (32), which brings up an email keyboard;
                                                // login mode sets it back to 1.
                                                if (inputBinding != null) {
                                                    // email address input type
                                                    inputBinding.etIdentifier.setInputType(33);
                                                    return;
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("_binding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                        throw null;
                    }
                } else {
                    // Switching to login reverses each register-mode change one by one, so a view
                    // added to one branch needs a matching change in the other.
                    ActivityLoginBinding titleBinding = loginActivity._binding;
                    if (titleBinding != null) {
                        titleBinding.tvTitle.setText(loginActivity.getString(R.string.login_title));
                        ActivityLoginBinding buttonBinding = loginActivity._binding;
                        if (buttonBinding != null) {
                            buttonBinding.btnLogin.setText(loginActivity.getString(R.string.login_button));
                            ActivityLoginBinding toggleBinding = loginActivity._binding;
                            if (toggleBinding != null) {
                                toggleBinding.tvToggleMode.setText(loginActivity.getString(R.string.login_toggle));
                                ActivityLoginBinding sectionBinding = loginActivity._binding;
                                if (sectionBinding != null) {
                                    sectionBinding.registerSection.setVisibility(8);
                                    ActivityLoginBinding noticeBinding = loginActivity._binding;
                                    if (noticeBinding != null) {
                                        noticeBinding.registerNotice.setVisibility(8);
                                        ActivityLoginBinding forgotLinkBinding = loginActivity._binding;
                                        if (forgotLinkBinding != null) {
                                            forgotLinkBinding.forgotPasswordLink.setVisibility(0);
                                            ActivityLoginBinding termsBinding = loginActivity._binding;
                                            if (termsBinding != null) {
                                                // Unticking the box here means that returning to
                                                // register mode requires the terms to be accepted
                                                // again.
                                                termsBinding.cbTerms.setChecked(false);
                                                ActivityLoginBinding hintBinding = loginActivity._binding;
                                                if (hintBinding != null) {
                                                    hintBinding.tilIdentifier.setHint(loginActivity.getString(R.string.login_hint_identifier));
                                                    ActivityLoginBinding inputBinding = loginActivity._binding;
                                                    // 1 is the plain text class with no variation, so
                                                    // the field takes any identifier.
                                                    if (inputBinding != null) {
                                                        // plain text input type
                                                        inputBinding.etIdentifier.setInputType(1);
                                                        return;
                                                    } else {
                                                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("_binding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                        throw null;
                    }
                }
            // Opens ForgotPasswordActivity with the trimmed identifier text under the extra
            // "prefilled_email". This happens in either mode, so the text may be a non-email
            // identifier, or an empty string when the field is blank.
            case 2:
                AppLogger.logger.debug("[USR-CLK] forgot-password link tapped");
                ActivityLoginBinding binding = loginActivity._binding;
                if (binding != null) {
                    String prefilledEmail = StringsKt.trim((CharSequence) String.valueOf(binding.etIdentifier.getText())).toString();
                    Intent intent = new Intent(loginActivity, ForgotPasswordActivity.class);
                    intent.putExtra("prefilled_email", prefilledEmail);
                    loginActivity.startActivity(intent);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("_binding");
                throw null;
            // Opens the privacy policy page through ACTION_VIEW. If startActivity throws, for
            // example ActivityNotFoundException when nothing can view the link, the catch logs it
            // and shows a long toast (1 is Toast.LENGTH_LONG) with the address to visit by hand.
            case 3:
                AppLogger.logger.debug("[USR-CLK] privacy policy link tapped");
                // Works only as a null check on the activity before it is used.
                loginActivity.getClass();
                try {
                    loginActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/app/privacy-policy.html")));
                    AppLogger.logger.debug("Opened Privacy Policy: https://vendor.example/app/privacy-policy.html");
                    return;
                } catch (Exception e) {
                    // Passes no format arguments and hands the exception over as the cause, so the
                    // stack trace is logged.
                    AppLogger.logger.error("Failed to open Privacy Policy", new Object[0], e);
                    Toast.makeText(loginActivity, "Could not open browser. Please visit: https://vendor.example/app/privacy-policy.html", 1).show();
                    return;
                }
            // Any action outside 0 to 3 opens this app's store page through ACTION_VIEW.
            default:
                AppLogger.logger.debug("[USR-CLK] upgrade-app button tapped");
                Intent upgradeIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.calvivan.xopoz"));
                loginActivity.startActivity(upgradeIntent);
                return;
        }
    }
}
