package app.support.ticket

import android.widget.Toast
import app.logging.AppLogger
import app.util.ToastHelper
import api.ApiResult
import api.RemoteApiClient
import com.calvivan.xopoz.ui.support.TicketListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TicketDeleteTask(private val fragment: TicketListFragment, private val ticketId: String) {
    suspend operator fun invoke() {
        try {
            // The delete runs on IO. If _apiGate is not a RemoteApiClient, the cast throws and
            // lands in the catch below.
            val result = withContext(Dispatchers.IO) { (fragment._apiGate as RemoteApiClient).deleteTicket(ticketId) }
            withContext(Dispatchers.Main) {
                if (result is ApiResult.Success) {
                    // The row is removed from the adapter only after the server reports success.
                    // On Error the list is left unchanged.
                    fragment.adapter.removeTicketById(ticketId)
                    Toast.makeText(fragment.requireContext(), "Ticket closed successfully", Toast.LENGTH_SHORT).show()
                } else if (result is ApiResult.Error) {
                    ToastHelper.showToast("Error closing ticket: ", result.message, fragment.requireContext(), Toast.LENGTH_LONG)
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
