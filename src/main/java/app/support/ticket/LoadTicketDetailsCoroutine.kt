/*
 * Loads one ticket on the IO dispatcher, then switches to the main thread to fill the screen, or
 * to show a load error if an exception is thrown. The class wraps the same work as a suspend
 * lambda that takes a CoroutineScope. The two internal helpers run PopulateTicketDetails and
 * ShowTicketLoadError through invokeSuspend with a null completion.
 */
package app.support.ticket

import app.logging.AppLogger
import com.calvivan.xopoz.ui.support.TicketDetailsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import api.ApiResult
import com.calvivan.xopoz.model.TicketDetails
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

suspend fun loadTicketDetailsCoroutine(fragment: TicketDetailsFragment, ticketId: String) {
    try {
        val ticketResult = withContext(Dispatchers.IO) {
            fragment._apiGate.getTicket(ticketId)
        }

        // This switch to Main is needed because populating touches views; it runs only after the
        // IO fetch has returned.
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

/** The launch block of TicketDetailsFragment.loadTicket (its leading continuation argument is unused). */
class LoadTicketDetailsCoroutine(completion: Continuation<*>?, private val fragment: TicketDetailsFragment, private val ticketId: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadTicketDetailsCoroutine(fragment, ticketId)
}

/** Fills the screen from the loaded ticket (PopulateTicketDetails); a failure throws its message. */
internal fun populateTicketDetails(result: ApiResult<TicketDetails>, fragment: TicketDetailsFragment) {
    PopulateTicketDetails(result, fragment, null).invokeSuspend(Unit)
}

/**
 * This runs on the caller's thread, so the caller must already be on Main, which the catch block
 * above ensures.
 */
internal fun showTicketLoadError(fragment: TicketDetailsFragment, e: Exception) {
    ShowTicketLoadError(fragment, e, null).invokeSuspend(Unit)
}
