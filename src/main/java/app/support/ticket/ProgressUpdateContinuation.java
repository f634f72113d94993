/*
 * Coroutine block that writes a percentage into the fragment's progress dialog. It is built with
 * the fragment and a progress value, and create copies both into a new instance tied to a new
 * continuation. invoke runs that copy's body at once. The body never suspends: it formats the
 * submitting_progress string with the number and puts it on the dialog.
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

import android.widget.TextView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.support.SupportFragment;

public final class ProgressUpdateContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SupportFragment fragment;
    public final int progress;

    public ProgressUpdateContinuation(SupportFragment supportFragment, int i, Continuation continuation) {
        super(2, continuation);
        this.fragment = supportFragment;
        this.progress = i;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProgressUpdateContinuation(this.fragment, this.progress, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        AlertDialog alertDialog2 = this.fragment.progressDialog;
        // With no dialog on the fragment nothing is updated, and the block returns null instead of
        // Unit.
        if (alertDialog2 != null) {
            String string = this.fragment.getResources().getString(R.string.submitting_progress, new Integer(this.progress));
            AlertDialog alertController = alertDialog2;
            alertController.setMessage(string);
            // The text is also written straight into the dialog's message view when that view can
            // be found; when it is null, only setMessage applies.
            TextView textView = alertController.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setText(string);
                return Unit.INSTANCE;
            }
            return Unit.INSTANCE;
        }
        return null;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProgressUpdateContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
