package app.settings

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.ui.settings.SettingsFragment

/** Shows, while a style name is typed in the styles dialog, the tile URL the style gives. */
class ServerNameWatcher(
    private val fragment: SettingsFragment,
    private val preview: TextView,
    private val server: MapServer
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.applyStyleUrl(preview, server, s?.toString()?.trim() ?: "")
    }
}
