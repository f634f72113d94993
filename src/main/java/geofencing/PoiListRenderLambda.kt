/*
 * Rebuilds the fragment's POI list from local storage as a suspend extension on
 * GeoFencingFragment. It loads all groups on Dispatchers.IO, then, back in the caller's context,
 * clears poiContainer and refills it. With no groups it shows a single placeholder text. Otherwise
 * it adds private groups first, then shared ones, each block opened by a coloured line and a
 * header with the group count, followed by one addPoiGroupSection call per group. Any exception is
 * logged, and the container keeps whatever views were added before it.
 */
package geofencing

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.FontLoader
import app.util.AppLogger
import com.calvivan.xopoz.R
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Views are changed after withContext returns, so callers must invoke this from the main thread.
 */
var renderPoiList: suspend GeoFencingFragment.() -> Unit = render@{
    try {
        // Only the repository read leaves the caller's thread; withContext resumes on the original
        // dispatcher with the list.
        val poiGroups = withContext(Dispatchers.IO) {
            _poiLocalRepo.getAllGroups()
        }

        // Clearing after the load keeps the old list visible while loading, and stops repeated
        // calls from stacking duplicate views.
        binding.poiContainer.removeAllViews()

        // return@render ends only this lambda; the caller continues normally.
        if (poiGroups.isEmpty()) {
            val emptyView = TextView(requireContext())
            emptyView.text = "No points saved"
            emptyView.textSize = 14f
            emptyView.alpha = 0.7f
            emptyView.setPadding(16, 16, 16, 16)
            emptyView.typeface = FontLoader.load(requireContext(), R.font.montserrat)
            binding.poiContainer.addView(emptyView)
            return@render
        }

        // Separate private and shared groups
        val privateGroups = poiGroups.filter { it.isPrivate }
        // Every group lands in exactly one of the two lists, keeping the repository's order within
        // each.
        val sharedGroups = poiGroups.filter { !it.isPrivate }

        // Display private POIs
        if (privateGroups.isNotEmpty()) {
            val separator = View(requireContext())
            // Width fills the row and height is 2 raw pixels; the margins below are raw pixels
            // too, not dp.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2
            )
            params.setMargins(0, 8, 0, 8)
            separator.layoutParams = params
            separator.setBackgroundColor(separator.resources.getColor(android.R.color.holo_blue_dark, null))
            binding.poiContainer.addView(separator)

            val headerView = TextView(requireContext())
            // The count is of groups, not POIs, e.g. three private groups show "(3 groups)".
            headerView.text = "🔒 Private POIs (${privateGroups.size} groups)"
            headerView.textSize = 16f
            headerView.typeface = FontLoader.load(requireContext(), R.font.montserrat)
            // Re-applying the loaded typeface with BOLD gives a bold variant of the Montserrat
            // face set just above.
            headerView.setTypeface(headerView.typeface, android.graphics.Typeface.BOLD)
            headerView.setTextColor(headerView.resources.getColor(android.R.color.holo_blue_dark, null))
            headerView.setPadding(8, 12, 0, 12)
            headerView.setBackgroundColor(headerView.resources.getColor(android.R.color.background_light, null))
            binding.poiContainer.addView(headerView)

            for (group in privateGroups) {
                // Sections are appended in list order, so each appears under its header.
                addPoiGroupSection(group, "private")
            }
        }

        // Display shared POIs
        if (sharedGroups.isNotEmpty()) {
            val separator = View(requireContext())
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2
            )
            // The 16px top margin, against 8 for the private block, spaces the shared block from
            // the private sections above it.
            params.setMargins(0, 16, 0, 8)
            separator.layoutParams = params
            separator.setBackgroundColor(separator.resources.getColor(android.R.color.holo_green_dark, null))
            binding.poiContainer.addView(separator)

            val headerView = TextView(requireContext())
            headerView.text = "🌐 Shared POIs (${sharedGroups.size} groups)"
            headerView.textSize = 16f
            headerView.typeface = FontLoader.load(requireContext(), R.font.montserrat)
            headerView.setTypeface(headerView.typeface, android.graphics.Typeface.BOLD)
            headerView.setTextColor(headerView.resources.getColor(android.R.color.holo_green_dark, null))
            headerView.setPadding(8, 12, 0, 12)
            headerView.setBackgroundColor(headerView.resources.getColor(android.R.color.background_light, null))
            binding.poiContainer.addView(headerView)

            for (group in sharedGroups) {
                addPoiGroupSection(group, "shared")
            }
        }
    } catch (e: Exception) {
        // Errors from loading or building views end the render without rethrowing.
        AppLogger.logger.error("Error loading POIs for geofencing", arrayOf(), e)
        return@render
    }
}
