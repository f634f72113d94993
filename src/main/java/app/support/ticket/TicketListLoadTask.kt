/*
 * Loads one page of support tickets, 20 per page with the most recently updated first, and merges
 * it into TicketListFragment's paging state. The request runs on Dispatchers.IO. On
 * Dispatchers.Main a success either replaces the adapter contents (page 1) or appends to them,
 * then clears the loading and refresh indicators, updates isLastPage and currentPage, and toggles
 * the empty view. The fragment fields isLoading, isLastPage and currentPage are shared with the
 * list screen; success, error and exception all set isLoading back to false.
 */
package app.support.ticket

import android.widget.Toast
import app.logging.AppLogger
import app.util.ToastHelper
import api.ApiResult
import api.RemoteApiClient
import com.calvivan.xopoz.ui.support.TicketListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Task to load tickets list for TicketListFragment
 */
class TicketListLoadTask(
    private val fragment: TicketListFragment,
    private val page: Int,
    private val refresh: Boolean
) : suspend (CoroutineScope) -> Unit {
    /** The launch block TicketListFragment.loadTickets starts (its trailing continuation argument is unused). */
    constructor(fragment: TicketListFragment, page: Int, refresh: Boolean, completion: Continuation<*>?) : this(fragment, page, refresh)

    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        try {
            val result = withContext(Dispatchers.IO) {
                (fragment._apiGate as RemoteApiClient).getTickets(page, 20, sortBy = "updatedAt", order = "desc")
            }
            
            withContext(Dispatchers.Main) {
                if (result is ApiResult.Success) {
                    // The success data is asserted non-null; a null here throws
                    // NullPointerException, which is handled by the catch block.
                    val response = result.data!!
                    
                    // The first page replaces the adapter contents. A further page is appended.
                    if (page == 1) {
                        fragment.adapter.setTickets(response.tickets)
                        fragment.isLastPage = false  // a refresh pages from the start again
                    } else {
                        fragment.adapter.addTickets(response.tickets)
                        fragment.isLoading = false
                        fragment.swipeRefresh.isRefreshing = false
                    }
                    fragment.isLoading = false
                    fragment.swipeRefresh.isRefreshing = false
                    
                    // Check if we've reached the end
                    if (response.page >= response.totalPages || response.tickets.isEmpty()) {
                        fragment.isLastPage = true
                    }
                    
                    // currentPage takes the page number the server reports, not the one that was
                    // requested.
                    fragment.currentPage = response.page
                    // The empty view is shown when the adapter has no items after the merge, for
                    // example when page 1 returns zero tickets.
                    fragment.showState(fragment.adapter.itemCount == 0)
                    
                } else if (result is ApiResult.Error) {
                    // refresh decides which indicator to clear here; isLoading is then set false
                    // either way.
                    if (refresh) {
                        fragment.swipeRefresh.isRefreshing = false
                    } else {
                        fragment.isLoading = false
                    }
                    fragment.isLoading = false
                    fragment.showState(fragment.adapter.itemCount == 0)
                    // On an error result the existing list is kept, and only the empty state and a
                    // toast reflect the failure.
                    ToastHelper.showToast("Error loading tickets: ", result.message, fragment.requireContext(), Toast.LENGTH_LONG)
                }
            }
        } catch (e: Exception) {
            // The exception path clears both the refresh spinner and isLoading whatever refresh
            // was, and keeps the current list.
            AppLogger.error("Error loading tickets", exception = e)
            withContext(Dispatchers.Main) {
                // Make sure to reset loading flags on error
                fragment.swipeRefresh.isRefreshing = false
                fragment.isLoading = false
                
                fragment.showState(fragment.adapter.itemCount == 0)
                ToastHelper.showToast("Error: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
            }
        }
    }
}
