/*
 * Handles a failed ticket load by hiding the main progress bar and showing a toast that joins a
 * fixed prefix with the captured exception's message. It uses the fragment's context for the
 * toast. The body runs once without suspending.
 */
package app.support.ticket;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.common.ToastHelper;

import com.calvivan.xopoz.ui.support.TicketDetailsFragment;

public final class ShowTicketLoadError extends SuspendLambda implements Function2<Object, Object, Object> {
   public final TicketDetailsFragment fragment;
   public final Exception exception;

   public ShowTicketLoadError(TicketDetailsFragment fragment, Exception exception, Continuation completion) {
      super(2, completion);
      this.fragment = fragment;
      this.exception = exception;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ShowTicketLoadError(this.fragment, this.exception, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((ShowTicketLoadError)this.create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure($result);
      // The spinner is hidden first, so it stops even if requireContext then throws because the
      // fragment is detached.
      this.fragment.progressBar.setVisibility(8);
      // getMessage may return null when the exception was created without a message.
      ToastHelper.showToast("Error loading ticket: ", this.exception.getMessage(), this.fragment.requireContext(), 1);
      return Unit.INSTANCE;
   }
}
