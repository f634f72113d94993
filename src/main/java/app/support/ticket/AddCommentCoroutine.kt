/*
 * Posts a comment to the fragment's current ticket through its API gate; a null ticketId throws.
 */
package app.support.ticket

import com.calvivan.xopoz.model.AddCommentRequest
import com.calvivan.xopoz.ui.support.TicketDetailsFragment

suspend fun addCommentCoroutine(
    fragment: TicketDetailsFragment,
    request: AddCommentRequest
) = fragment._apiGate.addComment(fragment.ticketId!!, request)
