/*
 * One listener class serves several settings sliders, and kind selects the branch taken in each
 * callback. While the user drags, onProgressChanged only updates labels, and only for user moves.
 * For any kind other than 0–5, the TextView is updated on every change. On release,
 * onStopTrackingTouch maps the final progress to a value and saves it. Tracking hours go to
 * _privacyControl. The trail span goes to settingsStorage, followed by trail-cache invalidation.
 * The map cache size goes to the store and the osmdroid tile cache. Retention days go to
 * _privacyControl and the view model.
 */
package app.settings

import android.content.Intent
import android.widget.SeekBar
import android.widget.TextView
import app.location.saveInt
import broadcast.BroadcastHelper
import com.calvivan.xopoz.model.TrailSpan
import com.calvivan.xopoz.model.getDisplayString
import com.calvivan.xopoz.ui.settings.SettingsFragment
import logging.AppLogger
import org.osmdroid.config.Configuration

// Shared seek bar listener; kind selects the slider it serves and target is the
// SettingsFragment (kinds 0-5) or the TextView label (any other kind).
class SettingsSeekBarListener(
    val kind: Int,
    val target: Any
) : android.widget.SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> {
                // start tracking hour label
                if (fromUser) {
                    // Progress is zero-based, so the hour is shifted by one: progress 7 shows
                    // 08:00. onStopTrackingTouch saves the same +1 value, so the label and the
                    // stored hour agree.
                    val hour = progress + 1
                    (target as SettingsFragment).binding!!.label20?.text = String.format("%02d:00", hour)
                }
            }
            1 -> {
                // stop tracking hour label
                if (fromUser) {
                    val hour = progress + 1
                    (target as SettingsFragment).binding!!.label21?.text = String.format("%02d:00", hour)
                }
            }
            2 -> {
                // trail span, first slider
                if (fromUser) {
                    val fragment = target as SettingsFragment
                    // This slider gives the hours and seekBar6 gives the minutes. The preview
                    // combines both without saving anything; e.g. progress 2 with seekBar6 at 30
                    // previews TrailSpan(2, 30).
                    fragment.binding!!.label28.text = progress.toString()
                    val minutes = fragment.binding!!.seekBar6.progress
                    val span = TrailSpan(progress, minutes)
                    fragment.showTrailSpan(span)
                }
            }
            3 -> {
                // trail span, second slider
                if (fromUser) {
                    val fragment = target as SettingsFragment
                    fragment.binding!!.label29.text = progress.toString()
                    // Mirror of kind 2: this slider gives the minutes, and the hours are read from
                    // seekBar5.
                    val hours = fragment.binding!!.seekBar5.progress
                    val span = TrailSpan(hours, progress)
                    fragment.showTrailSpan(span)
                }
            }
            4 -> {
                // map cache size slider
                if (fromUser) {
                    // The range starts at 50 MB: progress 0 shows 50 MB and progress 150 shows 200
                    // MB.
                    val sizeMB = progress + 50
                    (target as SettingsFragment).binding!!.label13?.text = "$sizeMB MB"
                }
            }
            5 -> {
                // data retention days slider
                if (fromUser) {
                    // Progress 29 shows 30 days; the saved value uses the same offset.
                    val days = progress + 1
                    (target as SettingsFragment).binding!!.label1.text = "$days days"
                }
            }
            else -> {
                // size label in dp
                (target as TextView).text = "${progress + 2}dp"
            }
        }
    }

    /**
     * Starting a drag does nothing for any kind.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
            3 -> {}
            4 -> {}
            5 -> {}
            else -> {}
        }
    }

    /**
     * Saves the final value once per drag instead of on every step. Unlike onProgressChanged, it
     * does not check fromUser, and it needs a non-null seekBar.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        when (kind) {
            0 -> {
                // start tracking hour changed
                val hour = seekBar!!.progress + 1
                val fragment = target as SettingsFragment
                fragment._privacyControl.setStartTrackingHour(hour)
                fragment.updateTrackingWindowText()
                AppLogger.logger.debug("Start tracking hour updated to $hour")
            }
            1 -> {
                // stop tracking hour changed
                val hour = seekBar!!.progress + 1
                val fragment = target as SettingsFragment
                fragment._privacyControl.setStopTrackingHour(hour)
                fragment.updateTrackingWindowText()
                AppLogger.logger.debug("Stop tracking hour updated to $hour")
            }
            2 -> {
                // trail span, first slider changed
                val hours = seekBar!!.progress
                val fragment = target as SettingsFragment
                val minutes = fragment.binding!!.seekBar6.progress
                val span = TrailSpan(hours, minutes)
                // The span is stored first. Then every trail-cache field is reset (list emptied,
                // valid flag false, key -1), so no trail built for the old span is reused before
                // warmUp, the view model update and the history broadcast.
                fragment.settingsStorage.setTrailSpan(span)
                val locationStorage = fragment.locationStorage
                AppLogger.logger.debug("Trail cache invalidation requested")
                locationStorage.trailCache.clear()
                locationStorage.trailCacheValid = false
                locationStorage.trailCacheKey = -1
                fragment.teamLocationCache.warmUp()
                fragment.settingsViewModel.setTrailDuration(span.toTotalHours())
                AppLogger.logger.debug("Trail span updated to ${span.getDisplayString()}")
                fragment.broadcastRefreshHistory()
            }
            3 -> {
                // trail span, second slider changed
                val fragment = target as SettingsFragment
                val hours = fragment.binding!!.seekBar5.progress
                val minutes = seekBar!!.progress
                // Same save-and-invalidate sequence as kind 2, with the roles of the two sliders
                // swapped.
                val span = TrailSpan(hours, minutes)
                fragment.settingsStorage.setTrailSpan(span)
                val locationStorage = fragment.locationStorage
                AppLogger.logger.debug("Trail cache invalidation requested")
                locationStorage.trailCache.clear()
                locationStorage.trailCacheValid = false
                locationStorage.trailCacheKey = -1
                fragment.teamLocationCache.warmUp()
                fragment.settingsViewModel.setTrailDuration(span.toTotalHours())
                AppLogger.logger.debug("Trail span updated to ${span.getDisplayString()}")
                fragment.broadcastRefreshHistory()
            }
            4 -> {
                // map cache size changed
                val sizeMB = seekBar!!.progress + 50
                val fragment = target as SettingsFragment
                // The MB value is saved before the tile cache is touched, so it is kept even if
                // applying it throws below.
                fragment.settingsStorage.store.saveInt(sizeMB, "map_cache_size_mb")
                // The multiplication uses Long factors: 50 MB becomes 50 × 1024 × 1024 =
                // 52,428,800 bytes, and the result cannot overflow Int.
                val cacheSizeBytes = sizeMB * 1024L * 1024L
                try {
                    Configuration.getInstance().tileFileSystemCacheMaxBytes = cacheSizeBytes
                    Configuration.getInstance().tileFileSystemCacheTrimBytes = cacheSizeBytes
                    AppLogger.logger.info("Applied map cache size: $sizeMB MB ($cacheSizeBytes bytes)")
                    val intent = Intent("com.calvivan.xopoz.MAP_CACHE_SIZE_CHANGED")
                    intent.putExtra("cacheSizeMB", sizeMB)
                    BroadcastHelper.getInstance(fragment.requireContext()).sendBroadcast(intent)
                } catch (e: Exception) {
                    // A failure here is only logged; the saved value stays, and the following
                    // debug line still runs.
                    AppLogger.logger.error("Error applying map cache size", e)
                }
                AppLogger.logger.debug("Map cache size updated to $sizeMB MB")
            }
            5 -> {
                // data retention days changed
                val days = seekBar!!.progress + 1
                val fragment = target as SettingsFragment
                fragment._privacyControl.setTrailDuration(days)
                AppLogger.logger.debug("Data retention period updated to $days days")
                val viewModel = fragment.settingsViewModel
                val currentSettings = viewModel.settings.value
                // The view model changes only if it already holds settings; copy keeps every other
                // field as it was.
                if (currentSettings != null) {
                    val updated = currentSettings.copy(dataRetentionDays = days)
                    viewModel.settings.value = updated
                }
                AppLogger.logger.info("Data retention days updated: $days")
            }
            else -> {}
        }
    }
}
