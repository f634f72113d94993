package text

import android.text.Editable
import android.text.TextWatcher
import com.calvivan.xopoz.ui.settings.SettingsFragment

/**
 * Text watcher of the settings screen; kind 1 is the device ticker field, whose text size follows
 * what is typed (SettingsFragment.adjustTickerTextSize).
 */
class TextWatcherAdapter(private val kind: Int, private val target: Any) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (kind == 1) {
            (target as SettingsFragment).adjustTickerTextSize()
        }
    }
}
