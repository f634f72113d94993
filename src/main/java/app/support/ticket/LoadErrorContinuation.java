/*
 * Coroutine step that restores the list screen after loading tickets throws. It hides the progress
 * bar, stops the swipe refresh spinner and clears isLoading, then shows the exception message with
 * a prefix through A0.t_2.y.
 */
package app.support.ticket;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvivan.xopoz.ui.support.TicketListFragment;

import m3.h_2;

public final class LoadErrorContinuation extends e3.j_2 implements l3.p_2 {
  public final TicketListFragment fragment;
  public final Exception exception;

  public LoadErrorContinuation(TicketListFragment fragment, Exception exception, c3.d_2 continuation) {
    super(2, continuation);
    this.fragment = fragment;
    this.exception = exception;
  }

  @Override
  public final c3.d_2 create(final Object obj, final c3.d_2 continuation) {
    // Copies the captured fragment and exception into a new instance bound to the given
    // continuation.
    return new LoadErrorContinuation(fragment, exception, continuation);
  }

  @Override
  public final Object invoke(final Object obj, final Object obj2) {
    return ((LoadErrorContinuation) create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
  }

  @Override
  public final Object invokeSuspend(final Object o) {
    d3.a_2 most = d3.a_2.COROUTINE_SUSPENDED;
    a.a_2.c0(o);
    TicketListFragment listFragment = this.fragment;

    final View progressBar = listFragment.progressBar;
    if (progressBar == null) {
      h_2.j("_progressBar");
      throw null;
    }
    progressBar.setVisibility(8);
    final SwipeRefreshLayout swipeRefresh = listFragment.swipeRefresh;
    if (swipeRefresh == null) {
      h_2.j("_swipeRefresh");
      throw null;
    }
    swipeRefresh.setRefreshing(false);
    // Clearing the flag lets PaginationScrollListener request a page again; if it stayed set,
    // scrolling would never load more.
    listFragment.isLoading = false;
    final Context requireContext = listFragment.V();
    A0.t_2.y("Error loading tickets: ", exception.getMessage(), requireContext, 1);
    return Y2.v_2.a;
  }
}
