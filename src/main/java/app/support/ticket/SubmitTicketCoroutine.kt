package app.support.ticket

import api.ApiResult
import api.RemoteApiClient
import com.calvivan.xopoz.model.SupportTicket
import com.calvivan.xopoz.ui.support.SupportFragment

suspend fun submitTicket(
    fragment: SupportFragment,
    ticket: SupportTicket
): ApiResult {
    // The cast throws ClassCastException unless _apiGate is a RemoteApiClient.
    return (fragment._apiGate as RemoteApiClient).createTicket(ticket)
}
