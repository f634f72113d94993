package app.core

import app.storage.StorageHubProvider
import kotlinx.coroutines.runBlocking

/**
 * Display name of the device that sent a message (alert, ring), from the team device cache:
 * "owner (device)"; the id itself when the device is not known.
 */
object SenderNames {
    @JvmStatic
    fun displayName(deviceSecId: String): String = try {
        val device = runBlocking { StorageHubProvider.get().memberStore.findDevice(deviceSecId) }
        if (device == null) deviceSecId else "${device.ownerDisplayName} (${device.displayName})"
    } catch (e: Exception) {
        deviceSecId
    }
}
