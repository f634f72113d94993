package app.support.ticket;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivan.xopoz.ui.support.TicketListFragment;

import k0.X_2;
import m3.h_2;

/**
 * Pagination scroll listener
 */
public final class PaginationScrollListener extends X_2 {
  public final LinearLayoutManager layoutManager;
  public final TicketListFragment fragment;


  public PaginationScrollListener(LinearLayoutManager layoutManager, TicketListFragment fragment) {
    super();

    this.layoutManager = layoutManager;
    this.fragment = fragment;

  }

  @Override
  public final void b(final RecyclerView recyclerView, final int dx, final int dy) {

    h_2.e("rv", recyclerView);
    // Only downward scrolls can trigger a load.
    if (dy > 0) {
      LinearLayoutManager layoutManager = this.layoutManager;

      int visibleItemCount = layoutManager.z();
      if (visibleItemCount > 0) {
        int lastVisible = layoutManager.J0();
        TicketListFragment local = this.fragment;

        // While a load is running no further page is requested. The load continuations reset
        // isLoading.
        if (!local.isLoading) {
          // load the next page once 80% of the items have been scrolled past
          if (local.currentPage < local.nextPage && lastVisible >= (int) ((double) visibleItemCount * 0.8)) {
            // Requests the following page with append set, so the results are added after the
            // current list.
            local.loadTickets(local.currentPage + 1, true);
          }
        }
      }
    }
  }
}
