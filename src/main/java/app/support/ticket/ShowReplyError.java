/*
 * Reports a failed reply by showing a toast that joins a fixed prefix with the captured
 * exception's message. The fragment and exception are captured at construction and copied into
 * each instance that create builds, and invokeSuspend runs once without suspending.
 */
package app.support.ticket;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import util.ToastHelper;

import com.calvivan.xopoz.ui.support.TicketDetailsFragment;

public final class ShowReplyError extends SuspendLambda implements Function2 {
   public final TicketDetailsFragment fragment;
   public final Exception exception;

   public ShowReplyError(TicketDetailsFragment fragment, Exception exception, Continuation completion) {
      super(2, completion);
      this.fragment = fragment;
      this.exception = exception;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ShowReplyError(this.fragment, this.exception, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((ShowReplyError)this.create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      // A failure passed in as the resume value is rethrown before the toast is attempted.
      ResultKt.throwOnFailure($result);
      // The message can be null, because Throwable.getMessage returns null when none was set.
      ToastHelper.showToast("Error sending reply: ", this.exception.getMessage(), this.fragment.V(), 1);
      return Unit.INSTANCE;
   }
}
