/*
 * Looks up the track manager layout's children once by id and keeps them as fields. inflate
 * creates the views and always goes through bind.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.calvivan.xopoz.R
import com.calvivan.xopoz.ui.components.XopozStyledButton

/** View binding of layout fragment_track_manager (written by hand: no build step generates bindings here). */
class FragmentTrackManagerBinding private constructor(
    val root: LinearLayout,
    val btnCreateGroup: XopozStyledButton,
    val btnCreateTrack: XopozStyledButton,
    val btnExport: XopozStyledButton,
    val btnImport: XopozStyledButton,
    val groupsContainer: LinearLayout,
    val tvEmpty: TextView
) {
    companion object {
        /**
         * With attachToParent true and a non-null parent, inflater.inflate returns the parent, so
         * bind then casts and searches the parent instead of the layout root.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentTrackManagerBinding =
            bind(inflater.inflate(R.layout.fragment_track_manager, parent, attachToParent))

        /**
         * The view must be a LinearLayout, or the cast throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): FragmentTrackManagerBinding = FragmentTrackManagerBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnCreateGroup),
            view.findViewById(R.id.btnCreateTrack),
            view.findViewById(R.id.btnExport),
            view.findViewById(R.id.btnImport),
            view.findViewById(R.id.groupsContainer),
            view.findViewById(R.id.tvEmpty)
        )
    }
}
