package app.storage2

import app.storage.StorageHubProvider

// Acknowledges the received message with the given secId in the hub's message store.
class CacheClearJob(private val key: String) {

    /**
     * Looks up the hub on each run instead of holding it in the job.
     */
    suspend fun execute() {
        val hub = StorageHubProvider.getStorageHub()
        hub.geoFenceStore.ackMessage(key)
    }
}
