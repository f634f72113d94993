/*
 * Expands or collapses one section of the geofencing screen when its arrow is clicked. Kind 0
 * works on team rows in teamContainer and tracks open teams in the fragment's expandedGroupIds.
 * Any other kind works on POI groups in poiContainer, tracked in expandedSections. A click reads
 * whether key is in the set, finds the content layout as the sibling just after the toggle's row,
 * then changes set membership, visibility and arrow together so they stay in step.
 */
package geofencing

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppLogger
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment

/**
 * key is the entry stored in the fragment's expansion set, toggleView is the arrow inside a header
 * row, and kind picks team (0) or POI group (anything else).
 */
class ExpandToggleListener(
    private val key: String,
    private val fragment: GeoFencingFragment,
    private val toggleView: TextView,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Only 0 is tested, so 1 or any other value takes the POI-group branch.
        when (kind) {
            0 -> {
                AppLogger.logger.debug("[USR-CLK] geofence toggle team: " + key)
                val f = fragment
                val set = f.expandedGroupIds
                try {
                    val contains = set.contains(key)
                    val binding1 = f.binding
                    val container = binding1.teamContainer as LinearLayout
                    val binding2 = f.binding
                    val container1 = binding2.teamContainer as LinearLayout
                    val parent = toggleView.parent
                    // This relies on layout order: each header row must be immediately followed by
                    // its content LinearLayout in the same container, e.g. a header at index 3
                    // expands the child at index 4; a missing or non-LinearLayout child throws
                    // here and is caught below.
                    val childAt = container.getChildAt(container1.indexOfChild(parent as View) + 1)
                    val contentView = childAt as LinearLayout

                    // Set membership, not the view's current visibility, decides the direction, so
                    // the set must be pre-filled for any section that starts expanded.
                    if (contains) {
                        set.remove(key)
                        contentView.visibility = View.GONE
                        toggleView.text = "▶"
                        AppLogger.logger.info("Collapsed team: " + key)
                    } else {
                        set.add(key)
                        contentView.visibility = View.VISIBLE
                        toggleView.text = "▼"
                        AppLogger.logger.info("Expanded team: " + key)
                    }
                } catch (e: Exception) {
                    // Failures are only logged and never rethrown, so a bad layout leaves the
                    // section unchanged rather than crashing the click.
                    AppLogger.logger.error("Error toggling team expansion for " + key, arrayOf(), e)
                }
                return
            }
            else -> {
                AppLogger.logger.debug("[USR-CLK] geofence toggle POI group: " + key)
                val f = fragment
                val set = f.expandedSections
                try {
                    val contains = set.contains(key)
                    val binding1 = f.binding
                    val container = binding1.poiContainer as LinearLayout
                    val binding2 = f.binding
                    val container1 = binding2.poiContainer as LinearLayout
                    val parent = toggleView.parent
                    // Same sibling lookup as the team branch, applied to poiContainer.
                    val childAt = container.getChildAt(container1.indexOfChild(parent as View) + 1)
                    val contentView = childAt as LinearLayout

                    if (contains) {
                        set.remove(key)
                        contentView.visibility = View.GONE
                        toggleView.text = "▶"
                        AppLogger.logger.info("Collapsed POI group: " + key)
                    } else {
                        set.add(key)
                        contentView.visibility = View.VISIBLE
                        toggleView.text = "▼"
                        AppLogger.logger.info("Expanded POI group: " + key)
                    }
                } catch (e: Exception) {
                    AppLogger.logger.error("Error toggling POI group expansion for " + key, arrayOf(), e)
                }
                return
            }
        }
    }
}
