package app.ui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calvivan.xopoz.R

/** View binding of a team device row (res/layout/list_row.xml). */
class ListRowBinding(
    val rootLayout: LinearLayout,
    val checkBox: CheckBox,
    val imageView2: ImageView,
    val quartText: TextView,
    val ownerText: TextView,
    val secText: TextView,
    val priText: TextView,
    val tertText: TextView,
    val deviceMenu: ImageButton
) {
    val root: LinearLayout get() = rootLayout

    companion object {
        /** Inflated against [parent] without attaching, so the caller adds the row itself. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): ListRowBinding =
            bind(inflater.inflate(R.layout.list_row, parent, false) as LinearLayout)

        fun bind(root: LinearLayout) = ListRowBinding(
            root,
            root.findViewById(R.id.checkBox),
            root.findViewById(R.id.imageView2),
            root.findViewById(R.id.quartText),
            root.findViewById(R.id.ownerText),
            root.findViewById(R.id.secText),
            root.findViewById(R.id.priText),
            root.findViewById(R.id.tertText),
            root.findViewById(R.id.deviceMenu)
        )
    }
}
