/*
 * Reacts to each navigation destination change in the main activity. It logs a readable label for
 * the new destination and dumps the back stack of the navController it was built with. It warns
 * when any destination id other than the first entry's appears more than once, and in portrait it
 * swaps the action bar title for a centred custom text view. It acts only after it has been
 * registered as a listener on a NavController.
 */
package app.auth

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.navigation.NavController
import androidx.navigation.NavController.OnDestinationChangedListener
import androidx.navigation.NavDestination
import app.logging.AppLogger
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R

class DestinationLogger(val activity: MainActivity, val navController: NavController) : OnDestinationChangedListener {
        override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
            // Orientation is read on every call, so after a rotation the new orientation takes
            // effect at the next destination change.
            val isLandscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // Four known ids map to fixed labels, and any other id falls back to the destination's
            // own label inside "Unknown(...)".
            val label = when (destination.id) {
                R.id.points_list -> "Points"
                R.id.teams_list -> "Teams"
                R.id.map_here -> "Map"
                R.id.settings -> "Settings"
                else -> "Unknown(${destination.label})"
            }
            AppLogger.debug("[NAV] NavController destination changed to: $label")
            // The id is printed in hex without padding; for example, id 255 is logged as "0xff".
            AppLogger.debug("[NAV-TROUBLESHOOTING] dest=$label id=0x${destination.id.toString(16)} nav=${destination.navigatorName}")

            // Log full back-stack and check for duplicates.
            val backStack = navController.currentBackStack.value
            // Unlike the hex ids in the other log lines, the back-stack ids here are joined with "
            // > " in decimal.
            AppLogger.debug(
                "[NAV-TROUBLESHOOTING] backStack=[${backStack.joinToString(" > ") {
                    "${it.destination.id}"
                }}] size=${backStack.size}"
            )
            // Skip the first entry (start destination).
            // Flag any id that appears more than once among the rest
            val nonStart = backStack.drop(1).map { it.destination.id }
            // Counts each id and keeps only those seen twice or more; for example, ids [A, B, A]
            // give {A=2}. With one entry or none, the map is empty and nothing is warned.
            val dupCounts = nonStart.groupingBy { it }.eachCount().filterValues { it > 1 }
            if (dupCounts.isNotEmpty()) {
                AppLogger.warn(
                    "[NAV-TROUBLESHOOTING] DUPLICATE DETECTED in back-stack — " +
                            "ids=[${dupCounts.keys.joinToString(",") { "0x${it.toString(16)}" }}] — bottom-nav taps " +
                            "may start failing"
                )
            }

            // In landscape the action bar is left as it is, and in portrait a new TextView
            // replaces the custom view on every destination change.
            if (!isLandscape) {
                activity.supportActionBar?.let { actionBar ->
                    val title = activity.getString(R.string.app_name_marketing)
                    // The default title is hidden so only the custom view shows.
                    actionBar.setDisplayShowTitleEnabled(false)
                    actionBar.setDisplayShowCustomEnabled(true)
                    val titleView = TextView(activity).apply {
                        text = title
                        textSize = 20f
                        setTextColor(Color.WHITE)
                        gravity = Gravity.CENTER
                        // Matching the parent in both directions lets the centre gravity centre
                        // the text across the whole bar.
                        layoutParams = ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                    actionBar.setCustomView(titleView)
                    AppLogger.debug("ActionBar title set to: $title (marketing)")
                }
            }
        }
    }
