/*
 * Deletes one support ticket on the server and removes it from the ticket list when that succeeds.
 * The delete call goes through the fragment's _apiGate, cast to RemoteApiClient, on
 * Dispatchers.IO; the adapter update and toasts follow on Dispatchers.Main. After a removal the
 * fragment's empty state is recomputed from the adapter's item count. Error results and exceptions
 * only show a toast and leave the list untouched.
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

class TicketDeleteTask(private val fragment: TicketListFragment, private val ticketId: String) : suspend (CoroutineScope) -> Unit {
    /** The launch block of the delete button (TicketCallback; its trailing continuation argument is unused). */
    constructor(fragment: TicketListFragment, ticketId: String, completion: Continuation<*>?) : this(fragment, ticketId)

    /**
     * The scope argument is not used; both entry points run the same body.
     */
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        try {
            // If _apiGate is not a RemoteApiClient the cast throws ClassCastException, which the
            // catch below handles like a network failure.
            val result = withContext(Dispatchers.IO) { (fragment._apiGate as RemoteApiClient).deleteTicket(ticketId) }
            withContext(Dispatchers.Main) {
                if (result is ApiResult.Success) {
                    fragment.adapter.removeTicketById(ticketId)
                    // Example: removing the only ticket leaves itemCount 0, so showState(true)
                    // switches to the empty view.
                    fragment.showState(fragment.adapter.itemCount == 0)
                    Toast.makeText(fragment.requireContext(), "Ticket deleted", Toast.LENGTH_SHORT).show()
                } else if (result is ApiResult.Error) {
                    ToastHelper.showToast("Error deleting ticket: ", result.message, fragment.requireContext(), Toast.LENGTH_LONG)
                }
            }
        } catch (e: Exception) {
            AppLogger.error("Error deleting ticket", exception = e)
            withContext(Dispatchers.Main) {
                ToastHelper.showToast("Error: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
            }
        }
    }
}
