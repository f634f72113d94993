package app.ui.binding

import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

/** View binding of layout dialog_export_format, written by hand (ExportFormatDialogFragment builds it). */
class DialogExportFormatBinding(
    @JvmField val root: LinearLayout,
    @JvmField val btnCancel: Button,
    @JvmField val exportConfirmButton: Button,
    @JvmField val exportFormatGroup: RadioGroup,
    @JvmField val exportGpxRadio: RadioButton
)
