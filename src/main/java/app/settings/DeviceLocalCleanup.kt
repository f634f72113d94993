package app.settings

import app.storage.SyncRepository
import com.calvivan.xopoz.ui.settings.SettingsFragment
import timber.log.Timber

/**
 * Removes the local `team_devices` and `team_pozsec` rows of a device that has been deleted
 * server-side and invalidates the related caches.
 */
internal class DeviceLocalCleanup(
    private val fragment: SettingsFragment,
    private val secId: String
) {
    suspend fun cleanup() {
        val storageHub = fragment._storageHub
        // Both deletes are keyed by secId; the returned row counts are used only for the log.
        val deviceRows = storageHub.database.teamDeviceDao().deleteDeviceBySecId(secId)
        val positionRows = storageHub.database.teamPozSecDao().deletePositionsByDevice(secId)
        // Caches are invalidated only after both deletes, so warmUp reloads without the removed
        // rows.
        storageHub.prefStore.clear()
        SyncRepository.warmUp()
        Timber.d(
            "Local cleanup for deleted device $secId: " +
                "$deviceRows team_devices row(s), $positionRows team_pozsec row(s) removed; caches invalidated"
        )
    }
}
