/*
 * Sends a reply comment on a support ticket and updates the ticket details screen with the result.
 * The network call runs on Dispatchers.IO, and every UI change after it runs on Dispatchers.Main.
 * On success the fragment's ticket details and comment list are replaced and the reply input is
 * closed; an error result or exception shows a toast instead. The finally block re-enables the
 * send button and hides the progress view on every outcome, as long as the fragment is still
 * attached. The top-level replySubmitTask function builds the task and invokes it in one step.
 */
package app.support.ticket

import android.view.View
import android.widget.Toast
import app.logging.AppLogger
import app.util.ToastHelper
import api.ApiResult
import com.calvivan.xopoz.model.AddCommentRequest
import com.calvivan.xopoz.ui.support.TicketDetailsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReplySubmitTask(private val comment: String, private val fragment: TicketDetailsFragment) {
    suspend operator fun invoke() {
        try {
            val request = AddCommentRequest(content = comment)
            // The comment request runs off the main thread; its ApiResult is then handled on the
            // main thread.
            val result = withContext(Dispatchers.IO) { fragment.addComment(request) }

            withContext(Dispatchers.Main) {
                // Success and Error change the screen; a Loading result is ignored and leaves
                // everything as it was.
                when (result) {
                    is ApiResult.Success -> {
                    // The answer is the ticket with the new comment: shown, and the reply box closed.
                    fragment.ticketDetails = result.data
                    // The list is filled from the returned ticket's comments, so it shows the
                    // server's copy including the new reply.
                    fragment.commentsAdapter.submitList(result.data.comments)
                    fragment.hideReplyInput()
                    // The reply can finish after the user has left the screen; isAdded guards
                    // requireActivity and requireContext, which throw on a detached fragment.
                    if (fragment.isAdded) {
                            fragment.requireActivity().runOnUiThread {
                                Toast.makeText(fragment.requireContext(), "Reply sent successfully!", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    is ApiResult.Error -> if (fragment.isAdded) ToastHelper.showToast("Error sending reply: ", result.message, fragment.requireContext(), Toast.LENGTH_LONG) else Unit
                    is ApiResult.Loading -> Unit
                }
            }
        } catch (e: Exception) {
            AppLogger.error("Error submitting reply", exception = e)
            withContext(Dispatchers.Main) {
                // The isAdded check means an exception arriving after the fragment is gone is only
                // logged, with no toast.
                if (fragment.isAdded) ToastHelper.showToast("Error: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG) else Unit
            }
        } finally {
            withContext(Dispatchers.Main) {
                // This runs after success, error and exception alike, so the send button and
                // progress view never stay in the busy state on an attached fragment.
                if (fragment.isAdded) {
                    fragment.setSendEnabled(true)
                    fragment.setVisibilityProgress(View.GONE)
                }
            }
        }
    }
}

/** The reply job TicketDetailsClickListener launches. */
suspend fun replySubmitTask(fragment: TicketDetailsFragment, comment: String) = ReplySubmitTask(comment, fragment)()
