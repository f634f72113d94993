/*
 * Restores the reply controls after a reply attempt by hiding the reply progress bar and
 * re-enabling the send and cancel buttons. Like the other handlers, invoke builds a fresh copy
 * through create and runs invokeSuspend once without suspending.
 */
package app.support.ticket;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import com.calvivan.xopoz.ui.support.TicketDetailsFragment;

public final class ResetReplyControls extends SuspendLambda implements Function2 {
   public final TicketDetailsFragment fragment;

   public ResetReplyControls(TicketDetailsFragment fragment, Continuation completion) {
      super(2, completion);
      this.fragment = fragment;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ResetReplyControls(this.fragment, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((ResetReplyControls)this.create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      // A failed resume value is rethrown before any view is changed.
      ResultKt.throwOnFailure($result);
      TicketDetailsFragment fragment = this.fragment;
      // 8 is View.GONE. Both buttons are re-enabled so the user can retry or dismiss the reply.
      fragment.replyProgressBar.setVisibility(8);
      fragment.sendReplyButton.setEnabled(true);
      fragment.cancelReplyButton.setEnabled(true);
      return Unit.INSTANCE;
   }
}
