/*
 * Scroll listener that asks the fragment for the next ticket page while the user scrolls down. It
 * reads the fragment's isLoading, isLastPage and currentPage fields and calls loadTickets with
 * append set.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivan.xopoz.ui.support.TicketListFragment;


/**
 * Pagination scroll listener
 */
public final class PaginationScrollListener extends RecyclerView.OnScrollListener {
  public final LinearLayoutManager layoutManager;
  public final TicketListFragment fragment;


  public PaginationScrollListener(LinearLayoutManager layoutManager, TicketListFragment fragment) {
    super();

    this.layoutManager = layoutManager;
    this.fragment = fragment;

  }

  @Override
  public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

    Intrinsics.checkNotNullParameter(recyclerView, "rv");
    // Upward scrolls and purely horizontal scrolls never trigger a load.
    if (dy > 0) {
      LinearLayoutManager layoutManager = this.layoutManager;

      // getItemCount is the total number of items in the adapter, not only the visible rows. With
      // 20 items the threshold is 16; with 7 items it is 5.6, truncated to 5.
      int visibleItemCount = layoutManager.getItemCount();
      if (visibleItemCount > 0) {
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        TicketListFragment local = this.fragment;

        if (!local.isLoading) {
          // load the next page once 80% of the items have been scrolled past
          if (!local.isLastPage && lastVisible >= (int) ((double) visibleItemCount * 0.8)) {
            local.loadTickets(local.currentPage + 1, true);
          }
        }
      }
    }
  }
}
