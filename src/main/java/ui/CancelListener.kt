package ui

import android.content.DialogInterface
import app.settings.ExportFormatDialogFragment

/** Cancel handler of a dialog; kind 1 is the export format dialog, whose listener hears the cancel. */
class CancelListener(private val kind: Int, private val target: Any) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        if (kind == 1) {
            (target as ExportFormatDialogFragment).listener?.onCancel()
        }
    }
}
