package text

import android.text.Editable
import android.text.TextWatcher
import com.calvivan.xopoz.ui.support.TicketDetailsFragment

/** Text watcher of the ticket reply box (kind 2): the send button is enabled while there is text to send. */
class TextChangeWatcher(private val kind: Int, private val target: Any) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (kind == 2) (target as TicketDetailsFragment).sendReplyButton.isEnabled = !s.isNullOrBlank()
    }
}
