package uitask

import com.calvivan.xopoz.ui.map.MapFragment

/**
 * Posted to the UI thread by MapCallback when the device turns flat or tilted: the map shows or
 * hides the compass and the heading line ([MapFragment.updateCompass]). [kind] is the index of the
 * minifier's merged runnable group; this is its only case.
 */
class FlagUpdateTask(private val fragment: MapFragment, private val flat: Boolean, private val kind: Int) : Runnable {
    override fun run() {
        if (fragment.isViewReady()) fragment.updateCompass(flat)
    }
}
