package app.auth

import app.storage.StorageHub

/** Acknowledge the received message with this secId. */
internal suspend fun clearStoredKeyJob(key: String) {
    // Any exception from ackMessage reaches the caller; nothing is caught here.
    StorageHub.Companion.getInstance().geoFenceStore.ackMessage(key)
}
