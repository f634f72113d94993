/*
 * Handles the result of sending a reply. On success it replaces the fragment's stored ticket with
 * the returned details, passes the new comments to the adapter, hides the reply input, and posts a
 * follow-up runnable to the comments list. It then shows a confirmation toast. On failure the
 * carried error is thrown as an exception, and any other result type throws as well. The body runs
 * once without suspending.
 */
package app.support.ticket;

import Y2.d_2;
import api.ApiFailure;
import api.ApiResult;
import api.ApiSuccess;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import util.IndexedRunnable;

import android.widget.Toast;

import com.calvivan.xopoz.model.TicketDetails;
import com.calvivan.xopoz.ui.support.TicketDetailsFragment;

public final class ShowReplySent extends SuspendLambda implements Function2 {
   public final ApiResult result;
   public final TicketDetailsFragment fragment;

   public ShowReplySent(ApiResult result, TicketDetailsFragment fragment, Continuation completion) {
      super(2, completion);
      this.result = result;
      this.fragment = fragment;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ShowReplySent(this.result, this.fragment, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((ShowReplySent)this.create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure($result);
      ApiResult apiResult = this.result;
      if (apiResult instanceof ApiSuccess) {
         TicketDetails details = (TicketDetails)((ApiSuccess)apiResult).data;
         TicketDetailsFragment fragment = this.fragment;
         // The returned details replace the stored ticket, so later actions see the updated
         // comments.
         fragment.ticketDetails = details;
         fragment.commentsAdapter.e(details.getComments());
         fragment.hideReplyInput();
         // post queues the runnable on the view's message queue, so it runs after the current
         // frame rather than immediately.
         fragment.commentsRecyclerView.post(new IndexedRunnable(fragment, 14, details));
         // 0 is Toast.LENGTH_SHORT.
         Toast.makeText(fragment.V(), "Reply sent successfully", 0).show();
         return Unit.INSTANCE;
      } else if (apiResult instanceof ApiFailure) {
         // The error is wrapped in an Exception that escapes invokeSuspend and fails the
         // coroutine.
         throw sneakyThrow(new Exception(((ApiFailure)apiResult).error));
      } else {
         throw new d_2(0);
      }
   }

   // Throws a checked exception from a method that does not declare it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure removes the cast, so the original throwable propagates unchanged.
      throw (T) thrown;
   }
}
