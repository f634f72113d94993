/*
 * Builds the forgot-password screen. onCreate inflates a layout and checks that each required
 * child view exists, stopping at the first one missing. Only when all are present does it wrap the
 * needed views in a GeoFencingBinding, show the layout, create the API client and attach listeners
 * that each hold this activity. An email passed in the "prefilled_email" extra is trimmed and, if
 * not empty, placed in the input. setLoading, showMessage and get_apiService read _binding or
 * viewModel, which only onCreate sets, so they must not run before onCreate has finished.
 */
package com.calvivan.xopoz;

import app.ui.binding.GeoFencingBinding;

import app.auth.ForgotPasswordClickListener;
import androidx.appcompat.app.AppCompatActivity;
import app.auth.ForgotPasswordFocusListener;

import app.remote.ApiClientProvider;

import api.RemoteApiClient;

import app.location.SecureKeyStore;

import kotlin.jvm.internal.Intrinsics;

import app.map.team.AppUtils;

import app.logging.AppLogger;


import kotlin.text.StringsKt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ForgotPasswordActivity extends AppCompatActivity {

    /** The (empty) companion that the listeners read before they act. */
    public static final class Companion {
    }

    /**
     * The single shared instance of the empty Companion type, created when the class loads.
     */
    public static final Companion Companion = new Companion();

    /**
     * Holds a RemoteApiClient despite its name; null until onCreate builds it from
     * ApiClientProvider with a SecureKeyStore tied to this activity.
     */
    public RemoteApiClient viewModel;
    /**
     * Null until onCreate has found every required view; each reader checks it and throws
     * UninitializedPropertyAccessException naming "_binding" if it is still unset.
     */
    public GeoFencingBinding _binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ForgotPasswordClickListener submitListener;
        ForgotPasswordClickListener linkListener;
        ForgotPasswordFocusListener focusListener;
        super.onCreate(savedInstanceState);
        AppLogger.logger.d("ForgotPasswordActivity.onCreate()");
        // Inflated with no parent and attachToRoot false, so the view stands alone; it is later
        // cast to NestedScrollView, so any other root type would fail with ClassCastException.
        View view = getLayoutInflater().inflate(2131492892, null, false);
        // Look up every required view; the id of the first missing one is reported below.
        int missingId = 2131296388;
        // Each step first records the id it is about to look up in missingId, so when a lookup
        // returns null and the nesting falls through, missingId names exactly that view; the card,
        // image, layout and three text views are only checked for presence, not kept.
        MaterialButton button = (MaterialButton) AppUtils.findChildViewById(view, 2131296388);
        if (button != null) {
            missingId = 2131296500;
            if ((CardView) AppUtils.findChildViewById(view, 2131296500) != null) {
                missingId = 2131296581;
                TextInputEditText emailInput = (TextInputEditText) AppUtils.findChildViewById(view, 2131296581);
                if (emailInput != null) {
                    missingId = 2131296663;
                    if ((ImageView) AppUtils.findChildViewById(view, 2131296663) != null) {
                        missingId = 2131296897;
                        CircularProgressIndicator progress =
                                (CircularProgressIndicator) AppUtils.findChildViewById(view, 2131296897);
                        if (progress != null) {
                            missingId = 2131297134;
                            if ((TextInputLayout) AppUtils.findChildViewById(view, 2131297134) != null) {
                                missingId = 2131297175;
                                if ((TextView) AppUtils.findChildViewById(view, 2131297175) != null) {
                                    missingId = 2131297177;
                                    TextView linkText = (TextView) AppUtils.findChildViewById(view, 2131297177);
                                    if (linkText != null) {
                                        missingId = 2131297180;
                                        if ((TextView) AppUtils.findChildViewById(view, 2131297180) != null) {
                                            missingId = 2131297181;
                                            if ((TextView) AppUtils.findChildViewById(view, 2131297181) != null) {
                                                missingId = 2131297183;
                                                TextView messageText =
                                                        (TextView) AppUtils.findChildViewById(view, 2131297183);
                                                if (messageText != null) {
                                                    NestedScrollView root = (NestedScrollView) view;
                                                    // Only the button, email input, progress indicator,
                                                    // link text and message text are kept; the trailing
                                                    // 1 is passed as given.
                                                    this._binding = new GeoFencingBinding(root, button, emailInput,
                                                            progress, linkText, messageText, 1);
                                                    // The content view is set only after every lookup
                                                    // has passed, so a missing view throws before
                                                    // anything is shown.
                                                    setContentView(root);
                                                    viewModel = ApiClientProvider.create(new SecureKeyStore(this));
                                                    Intent intent = getIntent();
                                                    // A null intent or an absent extra both become an
                                                    // empty string; trimming means "  abc  " becomes
                                                    // "abc", while an extra of only spaces becomes ""
                                                    // and leaves the input untouched.
                                                    String stringExtra = intent != null ? intent.getStringExtra("prefilled_email") : null;
                                                    String string = stringExtra != null ? StringsKt.trim((CharSequence) stringExtra).toString() : null;
                                                    if (string == null) {
                                                        string = "";
                                                    }
                                                    if (string.length() > 0) {
                                                        GeoFencingBinding geoFencingBinding = this._binding;
                                                        if (geoFencingBinding == null) {
                                                            // throwUninitializedPropertyAccessException always
                                                            // throws, so the following throw null is never
                                                            // reached; the same pair guards every later read of
                                                            // _binding.
                                                            Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                            throw null;
                                                        }
                                                        ((TextInputEditText) geoFencingBinding.text).setText(string);
                                                        GeoFencingBinding geoFencingBinding2 = this._binding;
                                                        if (geoFencingBinding2 == null) {
                                                            Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                            throw null;
                                                        }
                                                        ((TextInputEditText) geoFencingBinding2.text).setSelection(string.length());
                                                    }
                                                    GeoFencingBinding geoFencingBinding3 = this._binding;
                                                    if (geoFencingBinding3 == null) {
                                                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                        throw null;
                                                    }
                                                    // The button and the link text get two instances of
                                                    // the same listener class that differ only in the
                                                    // int argument, 0 for the button and 1 for the link.
                                                    submitListener = new ForgotPasswordClickListener(this, 0);
                                                    ((MaterialButton) geoFencingBinding3.button).setOnClickListener(submitListener);
                                                    GeoFencingBinding geoFencingBinding4 = this._binding;
                                                    if (geoFencingBinding4 == null) {
                                                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                        throw null;
                                                    }
                                                    linkListener = new ForgotPasswordClickListener(this, 1);
                                                    ((TextView) geoFencingBinding4.linkText).setOnClickListener(linkListener);
                                                    GeoFencingBinding geoFencingBinding5 = this._binding;
                                                    if (geoFencingBinding5 != null) {
                                                        // The focus listener takes its selector first and
                                                        // the activity second; this screen passes 0, while
                                                        // the reset-password screen passes 1 to the same
                                                        // class.
                                                        focusListener = new ForgotPasswordFocusListener(0, this);
                                                        ((TextInputEditText) geoFencingBinding5.text).setOnFocusChangeListener(focusListener);
                                                    } else {
                                                        Intrinsics.throwUninitializedPropertyAccessException("_binding");
                                                        throw null;
                                                    }
                                                    // Returning here skips the missing-view error, which
                                                    // is reached only when some lookup above failed.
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
        }
        // Turns the recorded id into its resource name so the NullPointerException message names
        // the missing view rather than a bare number.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /** The API client under the name ForgotPasswordJob reads. */
    public final RemoteApiClient get_apiService() {
        return viewModel;
    }

    /**
     * Both the visibility and the enabled states follow isLoading: 0 is View.VISIBLE and 8 is
     * View.GONE, so true shows the spinner and disables the button and the input, while false
     * hides the spinner and re-enables both.
     */
    public final void setLoading(boolean isLoading) {
        GeoFencingBinding geoFencingBinding = this._binding;
        if (geoFencingBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((CircularProgressIndicator) geoFencingBinding.progress).setVisibility(isLoading ? 0 : 8);
        GeoFencingBinding geoFencingBinding2 = this._binding;
        if (geoFencingBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((MaterialButton) geoFencingBinding2.button).setEnabled(!isLoading);
        GeoFencingBinding geoFencingBinding3 = this._binding;
        if (geoFencingBinding3 != null) {
            ((TextInputEditText) geoFencingBinding3.text).setEnabled(!isLoading);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
    }

    /**
     * Sets the text, picks one of two colour strings depending on isError, then makes the message
     * visible; nothing in this class hides it again, so a later call only replaces the text and
     * colour.
     */
    public final void showMessage(String text, boolean isError) {
        GeoFencingBinding geoFencingBinding = this._binding;
        if (geoFencingBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((TextView) geoFencingBinding.messageText).setText(text);
        GeoFencingBinding geoFencingBinding2 = this._binding;
        if (geoFencingBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
        ((TextView) geoFencingBinding2.messageText).setTextColor(Color.parseColor(isError ? "#dc3545" : "#2e7d32"));
        GeoFencingBinding geoFencingBinding3 = this._binding;
        if (geoFencingBinding3 != null) {
            ((TextView) geoFencingBinding3.messageText).setVisibility(0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_binding");
            throw null;
        }
    }
}
