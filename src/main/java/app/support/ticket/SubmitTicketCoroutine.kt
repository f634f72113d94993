/*
 * Creates a support ticket through the fragment's _apiGate; SubmitTicketCoroutine just holds the
 * fragment and ticket so run can make the call later.
 */
package app.support.ticket

import api.ApiResult
import api.RemoteApiClient
import com.calvivan.xopoz.model.SupportTicket
import com.calvivan.xopoz.ui.support.SupportFragment

suspend fun submitTicket(
    fragment: SupportFragment,
    ticket: SupportTicket
): ApiResult<String?> {
    // An _apiGate of another type throws ClassCastException.
    return (fragment._apiGate as RemoteApiClient).createTicket(ticket)
}

/** The ticket creation step of the submit job (SubmitTicketLambda). */
class SubmitTicketCoroutine(private val fragment: SupportFragment, private val ticket: SupportTicket) {
    suspend fun run() = submitTicket(fragment, ticket)
}
