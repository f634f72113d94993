package app.storage2

import app.storage.StorageHubProvider

// Removes the given key from the hub's geofence store.
class CacheClearJob(private val key: String) {

    /**
     * Looks up the hub on each run instead of holding it in the job.
     */
    suspend fun execute() {
        val hub = StorageHubProvider.getStorageHub()
        hub.geoFenceStore.remove(key)
    }
}
