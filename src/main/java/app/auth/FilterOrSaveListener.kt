package app.auth

import android.app.Dialog
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.logging.AppLogger
import app.settings.ChangePasswordJob
import app.teams.TeamTicketQr
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlinx.coroutines.launch

/**
 * Click listener of three dialog buttons, chosen by kind: 5 saves the new password of the
 * change-password dialog, 8 shows a team's group ticket as a QR image, and the three-argument
 * form (kind 0) adds the typed style name to the style list of the manage-styles dialog.
 */
class FilterOrSaveListener(val first: Any, val second: Any, val third: Any, val kind: Int) : View.OnClickListener {

    /** Manage styles: the name field, the style names and the list's adapter. */
    constructor(input: EditText, styles: MutableList<String>, adapter: ArrayAdapter<*>) : this(input, styles, adapter, 0)

    override fun onClick(view: View?) {
        when (kind) {
            5 -> {
                // first: new password field, second: the dialog, third: the settings screen
                val fragment = third as SettingsFragment
                val newPassword = (first as EditText).text.toString()
                if (newPassword.isBlank()) {
                    Toast.makeText(fragment.requireContext(), "Enter a new password", Toast.LENGTH_SHORT).show()
                    return
                }
                (second as Dialog).dismiss()
                AppLogger.debug("[USR-CLK] change password save")
                fragment.viewLifecycleOwner.lifecycleScope.launch { ChangePasswordJob(fragment, newPassword).execute() }
            }
            8 -> {
                // first: the team, second: its group ticket, third: the image that shows it
                val image = third as ImageView
                AppLogger.debug("[USR-CLK] show ticket QR of team ${(first as TeamInfo).teamName}")
                image.setImageBitmap(TeamTicketQr.bitmap(second as String))
                image.visibility = View.VISIBLE
            }
            else -> {
                val input = first as EditText
                @Suppress("UNCHECKED_CAST")
                val styles = second as MutableList<String>
                val name = input.text.toString().trim()
                // An empty name or one already listed is not added twice.
                if (name.isNotEmpty() && name !in styles) {
                    styles.add(name)
                    (third as ArrayAdapter<*>).notifyDataSetChanged()
                    input.text.clear()
                }
            }
        }
    }
}
