/*
 * Sets a menu item's icon tint from stored state. When the geofence store holds any unacknowledged
 * received messages, the icon takes the theme's tertiary color; otherwise its tint list is
 * cleared.
 */
package app.auth

import android.content.res.ColorStateList
import android.view.MenuItem
import color.ColorResolver
import logging.AppLogger
import app.storage.StorageHubProvider
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R

internal suspend fun updateBellTint(
    item: MenuItem,
    activity: MainActivity,
) {
    val hasUnacked =
        try {
            val geoFenceStore =
                StorageHubProvider
                    .get()
                    .geoFenceStore
            val unacked = geoFenceStore.getUnackedRxMessages()

            unacked.isNotEmpty()
        } catch (e: Exception) {
            AppLogger.logger.c("Failed to query unacked messages for bell tint", arrayOf(), e)

            // If the query fails, it counts as nothing pending, so the tint is cleared and the
            // error never reaches the caller.
            false
        }

    val tint =
        if (hasUnacked) {
            val color =
                ColorResolver
                    .resolve(activity, R.color.md_theme_tertiary)
            ColorStateList.valueOf(color)
        } else {
            null // fall back to menu default
        }

    item.iconTintList = tint
}
