/*
 * Coroutine step that shows an exception's message, prefixed with "Error: ", through A0.t_2.y
 * using the fragment's context. Unlike the load-error step, it leaves the progress views and
 * isLoading untouched.
 */
package app.support.ticket;

import android.content.Context;

import com.calvivan.xopoz.ui.support.TicketListFragment;

public final class ShowErrorToastContinuation extends e3.j_2 implements l3.p_2 {
  public final TicketListFragment fragment;
  public final Exception exception;

  public ShowErrorToastContinuation(TicketListFragment fragment, Exception exception, c3.d_2 completion) {
    super(2, completion);
    this.fragment = fragment;
    this.exception = exception;
  }

  @Override
  public final c3.d_2 create(final Object obj, final c3.d_2 continuation) {
    // Copies the captured fragment and exception into a new instance bound to the given
    // continuation.
    return new ShowErrorToastContinuation(fragment, exception, continuation);
  }

  @Override
  public final Object invoke(final Object obj, final Object obj2) {
    return ((ShowErrorToastContinuation) create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
  }

  @Override
  public final Object invokeSuspend(final Object o) {
    final d3.a_2 most = d3.a_2.COROUTINE_SUSPENDED;
    a.a_2.c0(o);
    final Context requireContext = this.fragment.V();
    A0.t_2.y("Error: ", this.exception.getMessage(), requireContext, 0);
    return Y2.v_2.a;
  }
}
