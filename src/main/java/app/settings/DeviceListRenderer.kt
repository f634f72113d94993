package app.settings

import android.app.AlertDialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.points.coroutines.ConfirmDialogListener
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Draws the account's devices into the settings tab's device list: one row each with its name,
 * ticker and model, and, for the other devices, a delete button whose confirmation runs
 * DeviceDeleteFlow (ConfirmDialogListener kind 1). Run on the main thread.
 */
class DeviceListRenderer(
    private val fragment: SettingsFragment,
    private val devices: List<DeviceDetails>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.hasView()) {
            return
        }
        val container = fragment.binding!!.devicesContainer ?: return
        val context = fragment.requireContext()
        val thisDevice = fragment._envData.getActiveDevSecId()
        container.removeAllViews()
        for (device in devices) {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            val label = TextView(context)
            val mark = if (device.secId == thisDevice) " (this device)" else ""
            label.text = "${device.displayName} [${device.ticker}] ${device.manufacturer} ${device.model}$mark"
            row.addView(label, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            if (device.secId != thisDevice) {
                val delete = Button(context)
                delete.text = "Delete"
                delete.setOnClickListener {
                    AlertDialog.Builder(context)
                        .setTitle("Delete device")
                        .setMessage("Delete the device '${device.displayName}' and its positions?")
                        .setPositiveButton("Delete", ConfirmDialogListener(fragment, 1, device))
                        .setNegativeButton("Cancel", null)
                        .show()
                }
                row.addView(delete)
            }
            container.addView(row)
        }
    }
}

/** The device list could not be loaded (the server answered with an error). */
class SettingsRefreshCoroutine(private val fragment: SettingsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.showDevicesLoadError()
}

/** The device list could not be loaded (the call threw). */
class SettingsReloadCoroutine(private val fragment: SettingsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.showDevicesLoadError()
}
