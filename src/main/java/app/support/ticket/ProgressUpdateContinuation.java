package app.support.ticket;

import android.widget.TextView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.support.SupportFragment;

/**
 * Shows a new progress value in the open submit dialog.
 */
public final class ProgressUpdateContinuation extends e3.j_2 implements l3.p_2 {
    public final SupportFragment fragment;
    public final int progress;

    public ProgressUpdateContinuation(SupportFragment supportFragment, int i, c3.d_2 continuation) {
        super(2, continuation);
        this.fragment = supportFragment;
        this.progress = i;
    }

    @Override
    public final c3.d_2 create(Object obj, c3.d_2 continuation) {
        return new ProgressUpdateContinuation(this.fragment, this.progress, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d3.a_2 coroutineSingletons = d3.a_2.COROUTINE_SUSPENDED;
        a.a_2.c0(obj);
        f.g alertDialog2 = this.fragment.progressDialog;
        // With no dialog, nothing changes and null is returned.
        if (alertDialog2 != null) {
            String string = this.fragment.getResources().getString(R.string.submitting_progress, new Integer(this.progress));
            f.f_2 alertController = alertDialog2.i;
            // The text is kept on the controller and also put in the message TextView when that
            // view exists, so both hold the same value.
            alertController.e_3 = string;
            TextView textView = alertController.v;
            if (textView != null) {
                textView.setText(string);
                return Y2.v_2.a;
            }
            return Y2.v_2.a;
        }
        return null;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProgressUpdateContinuation) create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
    }
}
