package app.settings

import com.calvivan.xopoz.model.DeviceDetails

/**
 * Function object that sets the device colour to the given value via copy.
 */
class DeviceCopyMapper(private val value: Int) : (DeviceDetails) -> DeviceDetails {
    override fun invoke(currentDevice: DeviceDetails): DeviceDetails = currentDevice.copy(color = value)
}
