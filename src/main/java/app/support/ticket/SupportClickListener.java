/*
 * One click handler for two buttons of the support form, chosen by the action code given at
 * construction. Action 0 opens the image picker unless five screenshots are already attached. Any
 * other action checks the description, hides the error, disables submit and shows a progress
 * dialog. It then launches SubmitTicketLambda in the view lifecycle scope. The dialog is stored on
 * the fragment before launch because the progress, success and error blocks read that same field.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlin.text.StringsKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.support.SupportFragment;

import app.logging.AppLogger;

public final class SupportClickListener implements android.view.View.OnClickListener {
    // 0 adds a screenshot, any other value submits the ticket
    public final int action;
    public final SupportFragment fragment;

    public SupportClickListener(SupportFragment supportFragment, int i) {
        this.action = i;
        this.fragment = supportFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppLogger.logger.debug("[USR-CLK] add screenshot");
                SupportFragment supportFragment = this.fragment;
                // With 5 or more Uris a toast is shown and the picker is not opened; with 4 the
                // picker opens.
                if (supportFragment.screenshotUris.size() >= 5) {
                    Toast.makeText(supportFragment.requireContext(), supportFragment.getString(R.string.max_screenshots), 0).show();
                    return;
                } else {
                    supportFragment.screenshotPicker.launch("image/*");
                    return;
                }
            default:
                AppLogger.logger.debug("[USR-CLK] submit ticket");
                SupportFragment supportFragment2 = this.fragment;
                EditText editText = supportFragment2.descriptionInput;
                if (editText != null) {
                    // The description is trimmed before it is measured, so "  help  " counts as 4
                    // characters and is rejected. Exactly 20 characters passes.
                    if (StringsKt.trim((CharSequence) editText.getText().toString()).toString().length() < 20) {
                        View view2 = supportFragment2.descriptionError;
                        if (view2 != null) {
                            view2.setVisibility(0);
                            return;
                        } else {
                            // A null view here means the fragment's views are not set up, and
                            // Kotlin's uninitialized-property error is thrown.
                            Intrinsics.throwUninitializedPropertyAccessException("_descriptionError");
                            throw null;
                        }
                    }
                    View view3 = supportFragment2.descriptionError;
                    if (view3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("_descriptionError");
                        throw null;
                    }
                    // Hides an error left over from an earlier failed attempt.
                    view3.setVisibility(8);
                    View view4 = supportFragment2.submitButton;
                    if (view4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("_submitButton");
                        throw null;
                    }
                    // Blocks a second submit while this one runs; the success and error blocks
                    // restore the state through updateSubmitEnabled.
                    view4.setEnabled(false);
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(supportFragment2.requireContext());
                    alertDialogBuilder.setMessage(supportFragment2.getResources().getString(R.string.submitting_progress, 0));
                    // Not cancelable, so the dialog stays until a result block dismisses it.
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog create = alertDialogBuilder.create();
                    supportFragment2.progressDialog = create;
                    create.show();
                    // Running in the view lifecycle owner's scope means the job is cancelled when
                    // the fragment's view is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(supportFragment2.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitTicketLambda(supportFragment2, null));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("_descriptionInput");
                throw null;
        }
    }
}
