package app.settings

import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.ui.settings.SettingsFragment
import api.RemoteApiClient
import api.ApiResult

/**
 * Calls [RemoteApiClient.deleteDevice] for the given device and returns its [ApiResult].
 */
internal class RemoteDeviceDelete(
    private val details: DeviceDetails,
    private val fragment: SettingsFragment
) {
    /**
     * The cast throws if _apiService is another type; DeviceDeleteFlow catches that as an error.
     */
    suspend fun delete(): ApiResult<Boolean> =
        with(fragment) { (_apiService as RemoteApiClient).deleteDevice(details) }
}
