/*
 * Builds the reset-password screen opened from a deep link. onCreate inflates and checks the
 * layout one view at a time, keeps the needed views in a VisibilityManager, creates the API client
 * and takes the session store from the shared StorageHubProvider instance. It then accepts a token
 * only from an https link on one fixed host whose path starts with the reset-password prefix.
 * Without a usable token it logs a warning, shows a toast and finishes before attaching any
 * listener; otherwise the button and the password input get listeners holding this activity.
 * showSuccess, showError and setLoading update the message and controls, and the two getters
 * expose the client and the store.
 */
package com.calvivan.xopoz;

import app.ui.binding.VisibilityManager;

import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

import app.auth.ActionClickListener;
import app.auth.ForgotPasswordFocusListener;

import api.RemoteApiClient;

import app.storage.AuthDataCache;
import app.storage.StorageHub;
import app.storage.StorageHubProvider;

import app.remote.ApiClientProvider;

import app.location.SecureKeyStore;

import androidx.appcompat.app.AppCompatActivity;

import app.map.team.AppUtils;


import kotlin.text.StringsKt;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ResetPasswordActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Holds a RemoteApiClient despite its name; null until onCreate creates it, and returned by
     * get_apiService.
     */
    public RemoteApiClient viewModel;
    /**
     * The session store taken from the shared StorageHubProvider instance in onCreate; null before
     * that.
     */
    public AuthDataCache repository;
    public VisibilityManager _binding;
    /**
     * The last path segment of an accepted reset link; it stays null whenever the scheme, host or
     * path check fails.
     */
    public String token;

    /**
     * Applies the same three steps as showError, but the text comes from a string resource and the
     * colour is the other of the two colour strings used here.
     */
    public static final void showSuccess(ResetPasswordActivity activity) {
        VisibilityManager visibilityManager = activity._binding;
        if (visibilityManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((TextView) visibilityManager.message).setText(activity.getString(2131951879));
        VisibilityManager visibilityManager2 = activity._binding;
        if (visibilityManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((TextView) visibilityManager2.message).setTextColor(Color.parseColor("#2e7d32"));
        VisibilityManager visibilityManager3 = activity._binding;
        if (visibilityManager3 != null) {
            ((TextView) visibilityManager3.message).setVisibility(0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
    }

    /** showSuccess for this activity, as PasswordResetJob calls it. */
    public final void showSuccess() {
        showSuccess(this);
    }

    /** The API client and the session store under the names PasswordResetJob reads. */
    public final RemoteApiClient get_apiService() {
        return viewModel;
    }

    /**
     * Returns the session store captured in onCreate, or null if onCreate has not reached that
     * point.
     */
    public final AuthDataCache get_authDataCache() {
        return repository;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActionClickListener positiveListener;
        ForgotPasswordFocusListener focusListener;
        super.onCreate(savedInstanceState);
        AppLogger logger = AppLogger.logger;
        logger.d("ResetPasswordActivity.onCreate()");
        // Inflated with no parent, then cast to NestedScrollView once all lookups pass; another
        // root type would throw ClassCastException.
        View view = getLayoutInflater().inflate(2131492895, null, false);
        // Look up every required view; the id of the first missing one is reported below.
        int missingId = 2131296390;
        // missingId is updated before each lookup, so on a null result the code falls through with
        // the id of the view that failed; six of the views are only checked for presence, not
        // kept.
        MaterialButton button = (MaterialButton) AppUtils.findChildViewById(view, 2131296390);
        if (button != null) {
            missingId = 2131296500;
            if ((CardView) AppUtils.findChildViewById(view, 2131296500) != null) {
                missingId = 2131296582;
                TextInputEditText passwordInput = (TextInputEditText) AppUtils.findChildViewById(view, 2131296582);
                if (passwordInput != null) {
                    missingId = 2131296663;
                    if ((ImageView) AppUtils.findChildViewById(view, 2131296663) != null) {
                        missingId = 2131296897;
                        CircularProgressIndicator progress =
                                (CircularProgressIndicator) AppUtils.findChildViewById(view, 2131296897);
                        if (progress != null) {
                            missingId = 2131297135;
                            if ((TextInputLayout) AppUtils.findChildViewById(view, 2131297135) != null) {
                                missingId = 2131297175;
                                if ((TextView) AppUtils.findChildViewById(view, 2131297175) != null) {
                                    missingId = 2131297180;
                                    if ((TextView) AppUtils.findChildViewById(view, 2131297180) != null) {
                                        missingId = 2131297181;
                                        if ((TextView) AppUtils.findChildViewById(view, 2131297181) != null) {
                                            missingId = 2131297183;
                                            TextView messageText = (TextView) AppUtils.findChildViewById(view, 2131297183);
                                            if (messageText != null) {
                                                NestedScrollView root = (NestedScrollView) view;
                                                // Only the button, password input, progress
                                                // indicator and message text are handed to the
                                                // VisibilityManager, which the other methods reach
                                                // as primary, lock, progress and message.
                                                this._binding = new VisibilityManager(root, button, passwordInput,
                                                        progress, messageText);
                                                setContentView(root);
                                                viewModel = ApiClientProvider.create(new SecureKeyStore(this));
                                                StorageHub.Companion.getClass();
                                                // Runs before the deep link is checked, so the store
                                                // is fetched even when the activity is about to
                                                // finish.
                                                repository = StorageHubProvider.getInstance().sessionStore;
                                                Intent intent = getIntent();
                                                Uri data = intent != null ? intent.getData() : null;
                                                token = null;
                                                // Only https reset links on the expected host and path carry a token.
                                                if (data != null && Intrinsics.areEqual(data.getScheme(), "https") && Intrinsics.areEqual(data.getHost(), "deeplink.example")) {
                                                    String path = data.getPath();
                                                    // The prefix test is case-sensitive because
                                                    // ignoreCase is false; for a path such as
                                                    // "/xopoz/reset-password/abc", the last segment
                                                    // "abc" becomes the token.
                                                    if (path != null && StringsKt.startsWith(path, "/xopoz/reset-password/", false)) {
                                                        token = data.getLastPathSegment();
                                                    }
                                                }
                                                String str = token;
                                                // A null token and any value rejected by the isBlank
                                                // check are handled the same way: log, show a long
                                                // toast, and close.
                                                if (str == null || StringsKt.isBlank(str)) {
                                                    logger.warn("[AUTH] Reset-password deep link missing token");
                                                    Toast.makeText(this, getString(R.string.reset_password_invalid_link), 1).show();
                                                    // finish does not stop this method, so return is
                                                    // needed to keep the listeners below from being
                                                    // attached to a screen that is closing.
                                                    finish();
                                                    return;
                                                }
                                                VisibilityManager visibilityManager = this._binding;
                                                if (visibilityManager == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                    throw null;
                                                }
                                                // The button's listener gets selector 1 and this
                                                // activity; it is attached only after a non-blank
                                                // token is stored.
                                                positiveListener = new ActionClickListener(1, this);
                                                ((MaterialButton) visibilityManager.primary).setOnClickListener(positiveListener);
                                                VisibilityManager visibilityManager2 = this._binding;
                                                if (visibilityManager2 != null) {
                                                    // Reuses the focus listener class of the
                                                    // forgot-password screen, with selector 1 instead of
                                                    // 0.
                                                    focusListener = new ForgotPasswordFocusListener(1, this);
                                                    ((TextInputEditText) visibilityManager2.lock).setOnFocusChangeListener(focusListener);
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                    throw null;
                                                }
                                                // Returning here skips the missing-view error, which
                                                // is reached only when a lookup above returned null.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the recorded id into its resource name so the NullPointerException message
        // names the missing view.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Shows the caller's text in the error colour string and makes the message visible; the
     * message stays visible until later text replaces it.
     */
    public final void showError(String message) {
        VisibilityManager visibilityManager = this._binding;
        if (visibilityManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((TextView) visibilityManager.message).setText(message);
        VisibilityManager visibilityManager2 = this._binding;
        if (visibilityManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((TextView) visibilityManager2.message).setTextColor(Color.parseColor("#dc3545"));
        VisibilityManager visibilityManager3 = this._binding;
        if (visibilityManager3 != null) {
            ((TextView) visibilityManager3.message).setVisibility(0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE; while loading, the button and the password input are
     * disabled, and passing false restores them and hides the spinner.
     */
    public final void setLoading(boolean isLoading) {
        VisibilityManager visibilityManager = this._binding;
        if (visibilityManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((CircularProgressIndicator) visibilityManager.progress).setVisibility(isLoading ? 0 : 8);
        VisibilityManager visibilityManager2 = this._binding;
        if (visibilityManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((MaterialButton) visibilityManager2.primary).setEnabled(!isLoading);
        VisibilityManager visibilityManager3 = this._binding;
        if (visibilityManager3 != null) {
            ((TextInputEditText) visibilityManager3.lock).setEnabled(!isLoading);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
    }
}
