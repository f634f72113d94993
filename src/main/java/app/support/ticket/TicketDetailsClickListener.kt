/*
 * Handles the ticket details screen's buttons, where the integer action fixed at construction
 * picks the behavior. 0 opens the reply box, 1 validates and submits a reply, 2 hides the reply
 * box, and any other value asks the user to confirm closing. Submission runs replySubmitTask in
 * the view lifecycle scope, so it is cancelled when the fragment's view is destroyed. Confirming
 * the close is handed to DialogClickHandler with code 2.
 */
package app.support.ticket

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dialog.DialogClickHandler
import app.logging.AppLogger
import com.calvivan.xopoz.model.TicketStatus
import com.calvivan.xopoz.ui.support.TicketDetailsFragment
import kotlinx.coroutines.launch

class TicketDetailsClickListener(private val fragment: TicketDetailsFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> { // Reply
                AppLogger.logger.d("[USR-CLK] ticket reply")
                // ticketDetails may be null before loading finishes; a null status is not CLOSED,
                // so the reply box still opens.
                if (fragment.ticketDetails?.status == TicketStatus.CLOSED) {
                    Toast.makeText(fragment.requireContext(), "Cannot reply to closed ticket", Toast.LENGTH_LONG).show()
                } else {
                    fragment._replyInputContainer.visibility = View.VISIBLE
                    // Focus is requested first so the implicit soft-keyboard request has a focused
                    // view to target.
                    fragment._replyInput.requestFocus()
                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(fragment._replyInput, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            1 -> { // Send
                AppLogger.logger.d("[USR-CLK] ticket send reply")
                val replyText = fragment._replyInput.text.toString()
                // The checks run in order: blank text first (this includes whitespace-only text),
                // then the 10 to 2000 length rule. Length is counted on the untrimmed text, so
                // "hi" followed by 8 spaces is 10 characters and passes.
                if (replyText.isBlank()) {
                    Toast.makeText(fragment.requireContext(), "Please enter a reply", Toast.LENGTH_SHORT).show()
                } else if (replyText.length < 10) {
                    Toast.makeText(fragment.requireContext(), "Reply must be at least 10 characters", Toast.LENGTH_SHORT).show()
                } else if (replyText.length > 2000) {
                    Toast.makeText(fragment.requireContext(), "Reply cannot exceed 2000 characters", Toast.LENGTH_SHORT).show()
                } else {
                    // Send and Cancel are disabled while the request is in flight, and nothing in
                    // this listener re-enables them.
                    fragment._replyProgressBar.visibility = View.VISIBLE
                    fragment._sendReplyButton.isEnabled = false
                    fragment._cancelReplyButton.isEnabled = false
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        replySubmitTask(fragment, replyText)
                    }
                }
            }
            2 -> { // Cancel
                AppLogger.logger.d("[USR-CLK] ticket cancel reply")
                fragment.hideReplyInput()
            }
            else -> { // Close
                AppLogger.logger.d("[USR-CLK] close ticket")
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("Close Ticket")
                    .setMessage("Are you sure you want to close this ticket?")
                    .setPositiveButton("Close", DialogClickHandler(2, fragment))
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
    }
}
