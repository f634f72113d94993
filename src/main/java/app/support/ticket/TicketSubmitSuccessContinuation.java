package app.support.ticket;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.support.SupportFragment;

import logging.AppLogger;

/**
 * Runs after a successful submission: closes the progress dialog, restores the submit button,
 * confirms and leaves the support screen.
 */
public final class TicketSubmitSuccessContinuation extends e3.j_2 implements l3.p_2 {
    public final SupportFragment fragment;
    public final String message;

    public TicketSubmitSuccessContinuation(SupportFragment supportFragment, String str, c3.d_2 continuation) {
        super(2, continuation);
        this.fragment = supportFragment;
        this.message = str;
    }

    @Override
    public final c3.d_2 create(Object obj, c3.d_2 continuation) {
        return new TicketSubmitSuccessContinuation(this.fragment, this.message, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d3.a_2 coroutineSingletons = d3.a_2.COROUTINE_SUSPENDED;
        a.a_2.c0(obj);
        SupportFragment supportFragment = this.fragment;
        f.g alertDialog2 = supportFragment.progressDialog;
        // The dialog may be absent, so dismissing is skipped rather than failing.
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
        supportFragment.updateSubmitEnabled();
        Toast.makeText(supportFragment.requireContext(), supportFragment.getString(R.string.ticket_submitted_success), 1).show();
        AppLogger.logger.debug("[NAV] Support ticket submitted successfully: " + this.message);
        FragmentActivity activity = supportFragment.getActivity();
        // Only a MainActivity host can close the drawer fragment. With any other host the screen
        // stays open and null is returned.
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            mainActivity.closeDrawerFragment();
            return Y2.v_2.a;
        }
        return null;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TicketSubmitSuccessContinuation) create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
    }
}
