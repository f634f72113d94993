package listener

import android.widget.CompoundButton
import com.calvivan.xopoz.ui.support.SupportFragment

/** The "include logs" check box of SupportFragment (kind 2): a bug report needs it checked to be sent. */
class LogsCheckListener(private val kind: Int, private val fragment: SupportFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (kind == 2) fragment.updateSubmitEnabled()
    }
}
