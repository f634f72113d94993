package app.support.ticket;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.support.SupportFragment;

/**
 * Runs after a failed submission: closes the progress dialog, restores the submit button and shows
 * the error in a dialog.
 */
public final class TicketSubmitErrorContinuation extends e3.j_2 implements l3.p_2 {
    public final Exception error;
    public final SupportFragment fragment;

    public TicketSubmitErrorContinuation(SupportFragment supportFragment, Exception exc, c3.d_2 continuation) {
        super(2, continuation);
        this.fragment = supportFragment;
        this.error = exc;
    }

    @Override
    public final c3.d_2 create(Object obj, c3.d_2 continuation) {
        return new TicketSubmitErrorContinuation(this.fragment, this.error, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d3.a_2 coroutineSingletons = d3.a_2.COROUTINE_SUSPENDED;
        a.a_2.c0(obj);
        SupportFragment supportFragment = this.fragment;
        f.g alertDialog2 = supportFragment.progressDialog;
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
        supportFragment.updateSubmitEnabled();
        E1.e_2 alertDialogBuilder = new E1.e_2(supportFragment.requireContext());
        String string = supportFragment.getString(R.string.ticket_error_title);
        f.d_2 alertParams = (f.d_2) alertDialogBuilder.f_3;
        alertParams.d = string;
        String message = this.error.getMessage();
        // Exceptions without a message still produce readable text, such as "Unknown error" filled
        // into the ticket_error_message format.
        if (message == null) {
            message = "Unknown error";
        }
        alertParams.f = supportFragment.getResources().getString(R.string.ticket_error_message, message);
        alertParams.g = alertParams.a.getText(android.R.string.ok);
        alertParams.h = null;
        alertParams.k = false;
        // The error dialog has a single OK button with no action of its own.
        return alertDialogBuilder.f();
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TicketSubmitErrorContinuation) create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
    }
}
