package app.settings

import android.view.View

/**
 * Buttons of the export format dialog: kind 0 cancels, kind 1 hands the checked format (GPX when
 * its radio button is checked, else CSV) to the dialog's listener. Both close the dialog.
 */
class ExportDialogClickListener(
    private val dialog: ExportFormatDialogFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val listener = dialog.listener
        if (kind == 0) {
            listener?.onCancel()
        } else {
            val gpx = dialog.binding?.exportGpxRadio?.isChecked ?: true
            listener?.onFormatSelected(if (gpx) ExportFormat.GPX else ExportFormat.CSV)
        }
        dialog.dismiss()
    }
}
