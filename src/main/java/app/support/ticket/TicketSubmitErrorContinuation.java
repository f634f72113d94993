/*
 * Ends a failed ticket submission. It dismisses the fragment's progress dialog if one is set, lets
 * the fragment recompute whether submit is enabled, and shows a non-cancelable error dialog with
 * the exception's message. The two-argument constructor and run() let the submit job call the body
 * directly. create and invoke instead copy the fragment and error into a new instance and run it.
 * The body never suspends and returns the dialog it showed.
 */
package app.support.ticket;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.support.SupportFragment;

public final class TicketSubmitErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Exception error;
    public final SupportFragment fragment;

    public TicketSubmitErrorContinuation(SupportFragment supportFragment, Exception exc, Continuation continuation) {
        super(2, continuation);
        this.fragment = supportFragment;
        this.error = exc;
    }

    /** The form the submit job (SubmitTicketLambda) builds and runs on the main thread. */
    public TicketSubmitErrorContinuation(SupportFragment supportFragment, Exception exc) {
        // Passes a null continuation because run() calls invokeSuspend directly instead of
        // resuming a coroutine.
        this(supportFragment, exc, null);
    }

    public final Object run() {
        return invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TicketSubmitErrorContinuation(this.fragment, this.error, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        SupportFragment supportFragment = this.fragment;
        AlertDialog alertDialog2 = supportFragment.progressDialog;
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
        // Re-enables the submit button that the click listener disabled, using the fragment's own
        // rule for when it should be enabled.
        supportFragment.updateSubmitEnabled();
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(supportFragment.requireContext());
        String string = supportFragment.getString(R.string.ticket_error_title);
        alertDialogBuilder.setTitle(string);
        String message = this.error.getMessage();
        // An exception without a message still fills the ticket_error_message template, with
        // "Unknown error".
        if (message == null) {
            message = "Unknown error";
        }
        alertDialogBuilder.setMessage(supportFragment.getResources().getString(R.string.ticket_error_message, message));
        // The OK button has no listener of its own; pressing it only closes the dialog.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
        // Not cancelable, so only the OK button closes the dialog.
        alertDialogBuilder.setCancelable(false);
        return alertDialogBuilder.show();
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TicketSubmitErrorContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
