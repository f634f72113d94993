/*
 * Fetches the user's device list on the IO dispatcher and hands the result to main-thread work.
 * Success goes to a renderer for the list, an API failure to a refresh block and an exception to a
 * reload block. LoadMyDevicesJob exposes the same call as run().
 */
package app.settings

import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadMyDevices(fragment: SettingsFragment) {
    try {
        val outcome = withContext(Dispatchers.IO) { fragment._apiService.getDevices() }
        when (outcome) {
            is ApiSuccess -> {
                val devices = outcome.value
                AppLogger.logger.info("My devices loaded: " + devices.size)
                // The renderer is passed as the block of withContext, so it runs on Main with the
                // devices already fetched.
                withContext(Dispatchers.Main, DeviceListRenderer(fragment, devices))
            }
            is ApiFailure -> {
                AppLogger.logger.warning("Failed to load my devices: " + outcome.message)
                withContext(Dispatchers.Main, SettingsRefreshCoroutine(fragment))
            }
        }
    } catch (e: Exception) {
        AppLogger.logger.error("Error loading my devices", e)
        withContext(Dispatchers.Main, SettingsReloadCoroutine(fragment))
    }
}

/** The device list load in the form the device delete flow runs it. */
class LoadMyDevicesJob(private val fragment: SettingsFragment) {
    suspend fun run() = loadMyDevices(fragment)
}
