package app.support.ticket

import app.logging.AppLogger
import com.calvivan.xopoz.ui.support.TicketDetailsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadTicketDetailsCoroutine(fragment: TicketDetailsFragment, ticketId: String) {
    try {
        val ticketResult = withContext(Dispatchers.IO) {
            fragment._apiGate.getTicket(ticketId)
        }

        // Switching explicitly keeps UI updates on Main whatever dispatcher called this.
        withContext(Dispatchers.Main) {
            populateTicketDetails(ticketResult, fragment)
        }
    } catch (e: Exception) {
        AppLogger.logger.e("Error loading ticket details", e)
        withContext(Dispatchers.Main) {
            showTicketLoadError(fragment, e)
        }
    }
}
