/*
 * Coroutine step that applies one page of tickets to the list screen. It always hides the progress
 * bar and stops the refresh spinner first. On success it stores the page numbers and then either
 * passes the current list and the new items to Z2.k_2.A0 and submits the result (append), or
 * replaces the list and toggles the empty view (fresh load). It then logs and clears isLoading. A
 * failed result is thrown again as an Exception that carries the error text.
 */
package app.support.ticket;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvivan.xopoz.model.PagedResult;
import com.calvivan.xopoz.ui.support.TicketListFragment;

import java.util.List;

import api.ApiFailure;
import api.ApiResult;
import api.ApiSuccess;
import k0.G;
import m3.h_2;

public final class LoadTicketsContinuation extends e3.j_2 implements l3.p_2 {
  public final TicketListFragment fragment;
  public final ApiResult result;
  public final boolean append;

  public LoadTicketsContinuation(TicketListFragment fragment, ApiResult result, boolean append, c3.d_2 completion) {
    super(2, completion);
    this.fragment = fragment;
    this.result = result;
    this.append = append;
  }

  @Override
  public final c3.d_2 create(final Object obj, final c3.d_2 continuation) {
    return new LoadTicketsContinuation(fragment, result, append, continuation);
  }

  @Override
  public final Object invoke(final Object obj, final Object obj2) {
    return ((LoadTicketsContinuation) this.create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
  }

  @Override
  public final Object invokeSuspend(final Object o) {
    final d3.a_2 most = d3.a_2.COROUTINE_SUSPENDED;
    a.a_2.c0(o);
    TicketListFragment listFragment = this.fragment;
    final View progressBar = listFragment.progressBar;
    if (progressBar == null) {
      h_2.j("_progressBar");
      throw null;
    } else {
      progressBar.setVisibility(8);
      final SwipeRefreshLayout swipeRefresh = listFragment.swipeRefresh;
      if (swipeRefresh == null) {
        h_2.j("_swipeRefresh");
        throw null;
      } else {
        swipeRefresh.setRefreshing(false);

        final ApiResult result2 = this.result;
        if (result2 instanceof ApiSuccess) {
          final PagedResult pagedResult = (PagedResult) ((ApiSuccess) result2).data;
          List items = pagedResult.getItems();
          // nextPage receives the total page count, not currentPage + 1: page 2 of 5 leaves
          // currentPage at 2 and nextPage at 5.
          listFragment.currentPage = pagedResult.getPage();
          listFragment.nextPage = pagedResult.getTotalPages();

          // In append mode the empty and list views are left untouched, so an empty extra page
          // does not switch to the empty view.
          if (append) {
            G adapter = listFragment.adapter;
            if (adapter == null) {
              h_2.j("_adapter");
              throw null;
            }

            List currentList = adapter.d.f;
            h_2.d("getCurrentList(...)", currentList);
            List newTickets = (List) Z2.k_2.A0(currentList, items);
            adapter = listFragment.adapter;
            if (adapter == null) {
              h_2.j("_adapter");
              throw null;
            }

            adapter.e(newTickets);
          } else {
            // A fresh load picks the view by item count: no items shows the empty view and hides
            // the list (0 is VISIBLE, 8 is GONE), and any items do the reverse.
            if (items.isEmpty()) {
              final View emptyView = listFragment.emptyView;
              if (emptyView == null) {
                h_2.j("_emptyView");
                throw null;
              }
              emptyView.setVisibility(0);
              final View recyclerView = listFragment.recyclerView;
              if (recyclerView == null) {
                h_2.j("_recyclerView");
                throw null;
              }
              recyclerView.setVisibility(8);
            } else {
              View emptyView = listFragment.emptyView;
              if (emptyView == null) {
                h_2.j("_emptyView");
                throw null;
              }
              emptyView.setVisibility(8);
              View recyclerView = listFragment.recyclerView;
              if (recyclerView == null) {
                h_2.j("_recyclerView");
                throw null;
              }
              recyclerView.setVisibility(0);
            }
            G adapter = listFragment.adapter;
            if (adapter != null) {
              adapter.e(items);
            } else {
              h_2.j("_adapter");
              throw null;
            }
          }
          O3.a_2 logger = O3.c_2.a;
          int count = items.size();
          // Example output: "Loaded 20 tickets (page 2/5, append=true)".
          logger.d("Loaded " + count + " tickets (page " + listFragment.currentPage + "/" + listFragment.nextPage + ", append=" + append + ")");
          // isLoading is cleared only on this success path; the failure branch and the
          // unknown-result branch leave it set here.
          listFragment.isLoading = false;
          return Y2.v_2.a;
        } else if (result2 instanceof ApiFailure) {
          // sneakyThrow lets a checked Exception leave this method, which declares none; the
          // leading throw tells the compiler that this branch ends.
          throw sneakyThrow(new Exception(((ApiFailure) result2).error));
        } else {
          throw new Y2.d_2(0);
        }
      }
    }
  }

  // Rethrows a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown unchanged; at the
    // call site T is inferred as RuntimeException.
    throw (T) thrown;
  }
}
