/*
 * Coroutine step that applies the outcome of a ticket delete to the list screen. On success it
 * logs the id and rebuilds the adapter's current list without any ticket whose secId matches. It
 * then submits that list and switches to the empty view if nothing remains. On failure it logs the
 * error and shows a short toast with the error text.
 */
package app.support.ticket;

import android.view.View;
import android.widget.Toast;

import com.calvivan.xopoz.model.TicketSummary;
import com.calvivan.xopoz.ui.support.TicketListFragment;

import java.util.ArrayList;

import api.ApiFailure;
import api.ApiResult;
import api.ApiSuccess;
import k0.G;
import m3.h_2;

public final class DeleteTicketContinuation extends e3.j_2 implements l3.p_2 {
  public final ApiResult result;
  public final String ticketSecId;
  public final TicketListFragment fragment;

  public DeleteTicketContinuation(ApiResult result, String ticketSecId, final TicketListFragment fragment, c3.d_2 completion) {
    super(2, completion);
    this.result = result;
    this.ticketSecId = ticketSecId;
    this.fragment = fragment;
  }


  @Override
  public final c3.d_2 create(final Object obj, final c3.d_2 continuation) {
    // create copies the captured result, id and fragment into a fresh instance that is bound to
    // the given continuation.
    return new DeleteTicketContinuation(result, ticketSecId, fragment, continuation);
  }

  @Override
  public final Object invoke(final Object obj, final Object obj2) {
    // invoke builds that fresh instance and runs its body at once.
    return ((DeleteTicketContinuation) create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    d3.a_2 most = d3.a_2.COROUTINE_SUSPENDED;
    a.a_2.c0(obj);

    ApiResult result2 = this.result;
    boolean success = result2 instanceof ApiSuccess;
    TicketListFragment ptr = this.fragment;
    if (success) {
      O3.a_2 logger = O3.c_2.a;
      String id = this.ticketSecId;
      logger.d("Deleted ticket: " + id);
      G adapter = ptr.adapter;
      // The explicit throw keeps a null adapter from ever reaching the list code below.
      if (adapter == null) {
        h_2.j("_adapter");
        throw null;
      }
      final Iterable currentList = adapter.d.f;
      h_2.d("getCurrentList(...)", currentList);
      ArrayList remaining = new ArrayList();
      // keep every ticket except the deleted one
      for (Object element : currentList) {
        // Every match is dropped, so several tickets with the same secId all disappear, and the
        // remaining tickets keep their order.
        if (!h_2.a(((TicketSummary) element).getSecId(), id)) {
          remaining.add(element);
        }
      }

      G g = ptr.adapter;
      if (g == null) {
        h_2.j("_adapter");
        throw null;
      }
      g.e(remaining);
      // Only the empty case changes visibility; a non-empty list leaves the views as they were. 0
      // is View.VISIBLE and 8 is View.GONE.
      if (remaining.isEmpty()) {
        View view = ptr.emptyView;
        if (view == null) {
          h_2.j("_emptyView");
          throw null;
        }
        view.setVisibility(0);
        View view3 = ptr.recyclerView;
        if (view3 == null) {
          h_2.j("_recyclerView");
          throw null;
        }
        view3.setVisibility(8);
      }
    } else {
      // A result that is neither a success nor a failure ends in an exception instead of being
      // ignored.
      if (!(result2 instanceof ApiFailure)) {
        throw new Y2.d_2(0);
      }
      final O3.a_2 logger2 = O3.c_2.a;
      ApiFailure failure = (ApiFailure) result2;
      logger2.b("Failed to delete ticket: ".concat(failure.error));
      // Duration 0 is Toast.LENGTH_SHORT.
      Toast.makeText(ptr.V(), "Delete failed: ".concat(failure.error), 0).show();
    }
    return Y2.v_2.a;
  }
}
