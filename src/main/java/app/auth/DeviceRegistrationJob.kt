/*
 * Registers this device with the remote API and, on success, activates the returned secId in the
 * activity's environment data. Failures, a missing secId and thrown exceptions are only logged, so
 * callers get no signal either way.
 */
package app.auth

import api.ApiFailure
import api.ApiSuccess
import api.RemoteApiClient
import logging.AppLogger
import app.remote.ApiClientProvider
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.model.DeviceDetails

internal suspend fun runDeviceRegistration(
    activity: MainActivity,
    device: DeviceDetails,
) {
    try {
        // The created client is cast to RemoteApiClient; if it is another type, a
        // ClassCastException is thrown and the catch below logs it.
        val result =
            ApiClientProvider
                .create(
                    activity.envData,
                ) as RemoteApiClient
        when (val result = result.registerDevice(device)) {
            is ApiFailure -> {
                AppLogger.logger.b("[AUTH] Failed to register device: ${result.message}")
                return
            }

            is ApiSuccess -> {
                val registeredDevice = result.value
                val deviceSecId = registeredDevice.secId

                // Without a secId nothing is activated, and envData stays unchanged.
                if (deviceSecId == null) {
                    AppLogger.logger.b("[AUTH] Device registered but no secId returned")
                    return
                }
                activity.envData.activateDevice(deviceSecId)

                AppLogger.logger.d("[AUTH] Device registered successfully with secId: ${registeredDevice.secId}")
            }
        }
    } catch (e: Exception) {
        AppLogger.logger.c("[AUTH] Error during device registration", arrayOf(), e)
    }
}
