package app.dialog

import android.content.DialogInterface
import com.calvivan.xopoz.LoginActivity
import androidx.lifecycle.lifecycleScope
import app.support.ticket.closeTicketCoroutine
import com.calvivan.xopoz.ui.support.TicketDetailsFragment
import kotlinx.coroutines.launch

/**
 * Positive button of a dialog; [kind] picks what it does and what [owner] is:
 * 1 the device-limit dialog of [LoginActivity] (the login stopped, so the form comes back);
 * 2 the close-ticket confirmation of [TicketDetailsFragment] (H5).
 */
class DialogClickHandler(private val kind: Int, private val owner: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> {
                dialog.dismiss()
                (owner as LoginActivity).setLoading(false)
            }
            2 -> {
                // Confirmed "Close ticket" of the support ticket details.
                val fragment = owner as TicketDetailsFragment
                fragment.viewLifecycleOwner.lifecycleScope.launch { closeTicketCoroutine(fragment, fragment.ticketId!!) }
            }
        }
    }
}
