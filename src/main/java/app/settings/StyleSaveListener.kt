/*
 * Saves the edited style list of one map server when the dialog's save button is pressed, then
 * refreshes both spinners and closes the dialog.
 */
package app.settings

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.storage.MapServerStore
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.ui.settings.SettingsFragment
import timber.log.Timber
import java.util.ArrayList

internal class StyleSaveListener(
    private val styles: ArrayList<String>,
    private val server: MapServer,
    private val repository: MapServerStore,
    private val fragment: SettingsFragment,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        Timber.d("[USR-CLK] manage styles save")
        with(fragment) {
            // An empty list gets "default" added in place, so the caller's list changes too and
            // the server is never stored without styles.
            val updatedStyles = styles.ifEmpty {
                styles.add("default")
                styles
            }
            repository.updateServer(server.copy(availableStyles = updatedStyles))
            populateServerSpinner()
            populateStyleSpinner()
            dialog.dismiss()
            Toast.makeText(requireContext(), "Styles updated successfully", Toast.LENGTH_SHORT).show()
        }
    }
}
