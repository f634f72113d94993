/*
 * Closes a ticket from the details screen. It disables the close button, runs the close call on
 * the IO dispatcher, then shows a toast with the outcome. On success it reloads the ticket. On
 * failure, or on any exception other than cancellation, it re-enables the button so the user can
 * retry.
 */
package app.support.ticket

import android.widget.Toast
import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import app.toast.ToastHelper
import com.calvivan.xopoz.ui.support.TicketDetailsFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun closeTicketCoroutine(fragment: TicketDetailsFragment, ticketId: String) {
    try {
        // The button is disabled first so repeated taps cannot send a second close while this call
        // is still running.
        fragment._closeTicketButton.isEnabled = false
        val result = withContext(Dispatchers.IO) {
            fragment._apiGate.closeTicket(ticketId)
        }

        when (result) {
            is ApiSuccess -> {
                Toast.makeText(fragment.requireContext(), "Ticket closed", Toast.LENGTH_SHORT).show()
                fragment.loadTicket(ticketId)
            }
            is ApiFailure -> {
                Toast.makeText(
                    fragment.requireContext(),
                    "Failed to close: ${result.message}",
                    Toast.LENGTH_LONG
                ).show()
                fragment._closeTicketButton.isEnabled = true
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AppLogger.logger.e("Error closing ticket", e)
        ToastHelper.showErrorToast("Error: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
        fragment._closeTicketButton.isEnabled = true
    }
}
