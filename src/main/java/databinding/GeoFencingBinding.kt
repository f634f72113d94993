package databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.calvivan.xopoz.R

/**
 * View binding of the geofencing screen (res/layout/geo_fencing.xml), written by hand: the event
 * choice, the member and POI group lists, the recap sentence and the send button.
 */
class GeoFencingBinding private constructor(
    @JvmField val root: View,
    @JvmField val scopeGroup: RadioGroup,
    @JvmField val memberContainer: LinearLayout,
    @JvmField val poiGroupContainer: LinearLayout,
    @JvmField val recapText: TextView,
    @JvmField val sendButton: Button
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = GeoFencingBinding(
            view,
            view.findViewById(R.id.scopeGroup),
            view.findViewById(R.id.memberContainer),
            view.findViewById(R.id.poiGroupContainer),
            view.findViewById(R.id.recapText),
            view.findViewById(R.id.sendButton)
        )
    }
}
