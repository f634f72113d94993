/*
 * Ends a successful ticket submission. It dismisses the progress dialog and lets the fragment
 * recompute the submit button state. It then shows a long toast, logs the message and asks the
 * hosting MainActivity to close the drawer fragment. Like the error path, it runs either directly
 * through run() or as a coroutine block through invoke, with create copying the fragment and
 * message into a new instance.
 */
package app.support.ticket;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import androidx.appcompat.app.AlertDialog;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.support.SupportFragment;

import app.logging.AppLogger;

public final class TicketSubmitSuccessContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SupportFragment fragment;
    public final String message;

    public TicketSubmitSuccessContinuation(SupportFragment supportFragment, String str, Continuation continuation) {
        super(2, continuation);
        this.fragment = supportFragment;
        this.message = str;
    }

    /** The form the submit job (SubmitTicketLambda) builds and runs on the main thread. */
    public TicketSubmitSuccessContinuation(SupportFragment supportFragment, String str) {
        // A null continuation suffices because run() calls invokeSuspend directly.
        this(supportFragment, str, null);
    }

    public final Object run() {
        return invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TicketSubmitSuccessContinuation(this.fragment, this.message, continuation);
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
        // Runs after the dismiss, so the button state is restored once the progress dialog is
        // gone.
        supportFragment.updateSubmitEnabled();
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(supportFragment.requireContext(), supportFragment.getString(R.string.ticket_submitted_success), 1).show();
        AppLogger.logger.debug("[NAV] Support ticket submitted successfully: " + this.message);
        FragmentActivity activity = supportFragment.getActivity();
        // If the host is not a MainActivity, or the fragment has no activity, the drawer is not
        // closed and the block returns null instead of Unit.
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            mainActivity.closeDrawerFragment();
            return Unit.INSTANCE;
        }
        return null;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TicketSubmitSuccessContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
