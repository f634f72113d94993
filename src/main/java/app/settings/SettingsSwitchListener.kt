/*
 * Handles the settings switches through one listener, where switchId picks the branch. Ids 0 and 1
 * store boolean preferences, 2 and 3 toggle the tracking time windows, 4 to 7 send the user to
 * permission requests or system settings pages, and 8 and every other id update the privacy
 * control and the settings LiveData. All work runs inside with(fragment), so binding, launchers,
 * stores and helpers come from SettingsFragment. The permission branches never change a permission
 * themselves; they only launch a request or open a settings screen.
 */
package app.settings

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import app.location.saveBoolean
import app.log.file.FileLoggingTree
import com.calvivan.xopoz.ui.settings.SettingsFragment
import timber.log.Timber

/**
 * switchId is fixed at construction and must match the branch numbering below, because each value
 * selects exactly one branch.
 */
internal class SettingsSwitchListener(
    private val fragment: SettingsFragment,
    private val switchId: Int
) : CompoundButton.OnCheckedChangeListener {

    /**
     * Runs on every checked change, including programmatic ones. Only ids 4..7 are filtered while
     * the fragment refreshes, so setting switches 0..3, 8 or others from code still runs their
     * side effects and writes.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // A permission switch that the periodic refresh sets is not the user's flip.
        if (switchId in 4..7 && fragment.refreshingSwitches) return
        with(fragment) {
            when (switchId) {
                0 -> {
                    Timber.d("[USR-CLK] enable logs: $isChecked")
                    settingsStorage.store.saveBoolean("logging_enabled", isChecked)

                    if (isChecked) {
                        // Checks the forest for an existing FileLoggingTree, so repeated enable
                        // events do not plant a second file tree writing the same logs.
                        val hasFileTree = Timber.forest().filterIsInstance<FileLoggingTree>().firstOrNull() != null
                        if (!hasFileTree) {
                            Timber.plant(FileLoggingTree(_envData))
                            Timber.d("Logging trees planted")
                        }
                    } else {
                        // Only the first FileLoggingTree found gets closeWriter. It must be
                        // fetched before uprootAll, because afterwards the forest no longer holds
                        // it.
                        val tree = Timber.forest().filterIsInstance<FileLoggingTree>().firstOrNull()
                        tree?.closeWriter()
                        // uprootAll removes every planted tree, not just the file tree, so any
                        // other trees stop receiving logs too.
                        Timber.uprootAll()
                        Timber.d("All logging trees uprooted")
                    }
                }
                1 -> {
                    Timber.d("[USR-CLK] sonar sound switch: $isChecked")
                    settingsStorage.store.saveBoolean("sonar_sound_enabled", isChecked)
                }
                2 -> { // No track at start switch
                    Timber.d("[USR-CLK] track start switch: $isChecked")
                    _privacyControl.setStartTrackTimeEnabled(isChecked)
                    // binding is nullable, so without a view the row toggle is skipped while the
                    // privacy setting above is still applied. The start-time row is visible only
                    // while the switch is on.
                    binding?.linearLayout2?.visibility = if (isChecked) View.VISIBLE else View.GONE
                    // Called after the privacy setter and the visibility change, so the window
                    // text is refreshed once the new flag is in place.
                    updateTrackingWindowText()
                    Timber.i("Do not track before setting updated: $isChecked")
                }
                3 -> { // No track after stop switch
                    Timber.d("[USR-CLK] track stop switch: $isChecked")
                    // Mirrors branch 2 for the stop time, with linearLayout3 as the row shown only
                    // while the switch is on.
                    _privacyControl.setStopTrackTimeEnabled(isChecked)
                    binding?.linearLayout3?.visibility = if (isChecked) View.VISIBLE else View.GONE
                    updateTrackingWindowText()
                    Timber.i("Do not track after setting updated: $isChecked")
                }
                4 -> { // Fine location permission switch
                    Timber.d("[USR-CLK] fine location switch: $isChecked")

                    if (isChecked) {
                        // User wants to enable location permission
                        if (!_envData.hasLocationPermission()) {
                            // Switching on requests the permission only when it is missing. If it
                            // is already granted, nothing is launched.
                            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                        }
                    } else {
                        // User wants to disable location permission - need to open system settings
                        try {
                            // Try location settings first
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                // On API 29 (Q) and later, the system location settings page is
                                // tried first. Below Q, or if starting it throws, control falls
                                // through to the app details page.
                                try {
                                    // Open system location settings
                                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                    startActivity(intent)
                                    Timber.d("Opened system location settings")

                                    Toast.makeText(
                                        requireContext(),
                                        "Disable location system-wide or per-app",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    Timber.i("User wants to disable Fine Location permission - opened location permission settings")
                                    // This return leaves onCheckedChanged entirely, so the log at
                                    // the end of this branch runs only on the fallback path.
                                    return
                                } catch (e: Exception) {
                                    Timber.w("Could not open location settings, trying app details")
                                }
                            }

                            // Fallback: Open app-specific details
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                // The package: URI points ACTION_APPLICATION_DETAILS_SETTINGS at
                                // this app's own details page.
                                data = Uri.parse("package:${requireContext().packageName}")
                            }
                            startActivity(intent)
                            Timber.d("Opened app details for location permission")

                            Toast.makeText(
                                requireContext(),
                                "Tap 'Permissions' → 'Location' to disable",
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: Exception) {
                            // Any failure in the fallback ends here with a short toast. A failure
                            // on the Q path above only logs a warning and does not reach this
                            // catch.
                            Timber.e(e, "Failed to open location permission settings")
                            Toast.makeText(requireContext(), "Could not open permission settings", Toast.LENGTH_SHORT).show()
                        }

                        // Reached whether the fallback page opened or failed, so this message is
                        // logged even when no settings screen was shown.
                        Timber.i("User wants to disable Fine Location permission - opened location permission settings")
                    }
                }
                5 -> { // Battery optimization switch
                    Timber.d("[USR-CLK] battery optimization switch: $isChecked")

                    if (isChecked) {
                        // User wants to enable battery optimization exemption
                        if (!_envData.isIgnoringBatteryOptimizations2()) {
                            try {
                                // The request is made only when the app is not yet exempt. The
                                // package: URI targets this app so the system can show its
                                // exemption prompt.
                                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                                    data = Uri.parse("package:${requireContext().packageName}")
                                }
                                startActivity(intent)
                                Timber.d("Battery optimization exemption requested")
                            } catch (e: Exception) {
                                Timber.e(e, "Failed to request battery optimization exemption")
                                Toast.makeText(requireContext(), "Could not open battery optimization settings", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // User wants to disable battery optimization exemption - open system settings
                        try {
                            // Switching off opens the general battery optimization list rather
                            // than a per-app page. If that screen cannot be started,
                            // openAppPermissionSettings is the fallback.
                            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                            startActivity(intent)
                            Timber.d("Opened battery optimization settings")
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to open battery optimization settings")
                            openAppPermissionSettings()
                        }

                        // Logged whether the settings screen or the fallback was opened.
                        Timber.i("User wants to enable battery optimization - opened system settings")
                    }
                }
                6 -> { // Notification permission switch (Android 13+)
                    Timber.d("[USR-CLK] notification permission switch: $isChecked")

                    if (isChecked) {
                        // User wants to enable notifications
                        if (!_envData.hasNotificationPermission() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                            // The runtime request is made only on API 33 (TIRAMISU) and later,
                            // where POST_NOTIFICATIONS is a runtime permission. On older versions,
                            // switching on does nothing here.
                            backgroundPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    } else {
                        // User wants to disable notifications - open system settings
                        try {
                            // Open the app's notification settings
                            val intent = Intent().apply {
                                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                // ACTION_APP_NOTIFICATION_SETTINGS takes the package from
                                // EXTRA_APP_PACKAGE, not from a data URI as the location and
                                // battery intents do.
                                putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                            }
                            startActivity(intent)
                            Timber.d("Opened notification permission settings")

                            // Show helpful message
                            Toast.makeText(
                                requireContext(),
                                "Disable notifications in app settings",
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to open notification settings")
                            // On failure the app permission page opens instead, and no toast is
                            // shown on this path.
                            openAppPermissionSettings()
                        }

                        Timber.i("User wants to disable notification permission - opened system settings")
                    }
                }
                7 -> { // Overlay permission switch (Display over other apps)
                    Timber.d("[USR-CLK] overlay permission switch: $isChecked")

                    if (isChecked) {
                        // User wants to enable overlay permission
                        if (!_envData.canDrawOverlays()) {
                            // Both directions open the same overlay screen. Switching on skips it
                            // when the permission is already granted, while switching off always
                            // opens it.
                            openOverlaySettings()
                        }
                    } else {
                        // User wants to disable overlay permission - open system settings
                        openOverlaySettings()
                        Timber.i("User wants to disable overlay permission - opened system settings")
                    }
                }
                8 -> { // Consent to location sharing
                    Timber.d("[USR-CLK] consent location sharing: $isChecked")
                    // The privacy control is updated first. The ViewModel update below is a
                    // separate step, skipped when settingsLiveData has no value yet.
                    _privacyControl.setPushLocationAllowed(isChecked)

                    // Update settings in VM
                    settingsViewModel.settingsLiveData.value?.let { currentSettings ->
                        val updatedSettings = currentSettings.copy(consentToLocationSharing = isChecked)
                        // Assigning value must happen on the main thread, which holds for
                        // checked-change callbacks. Observers receive a copy with only
                        // consentToLocationSharing changed.
                        settingsViewModel.settingsLiveData.value = updatedSettings
                    }

                    Timber.d("Consent to location sharing updated: $isChecked")

                    if (!isChecked) {
                        Timber.d("Location sharing consent withdrawn")
                    }
                }
                else -> { // Save location history locally
                    // Reached for any switchId not matched above, such as 9 or a negative value,
                    // not only for the history switch.
                    Timber.d("[USR-CLK] save location history: $isChecked")
                    _privacyControl.setLocalSaveAllowed(isChecked)

                    // Update settings in VM
                    settingsViewModel.settingsLiveData.value?.let { currentSettings ->
                        val updatedSettings = currentSettings.copy(saveLocationHistory = isChecked)
                        // Uses the same copy-and-assign as branch 8, changing only
                        // saveLocationHistory. A null current value leaves the ViewModel
                        // untouched.
                        settingsViewModel.settingsLiveData.value = updatedSettings
                    }

                    Timber.d("Save location history updated: $isChecked")
                }
            }
        }
    }
}
