package app.auth

import app.storage.StorageHub

/** Clear a stored key from the geofence store. */
internal suspend fun clearStoredKeyJob(key: String) {
    // Any exception from clearKey reaches the caller; nothing is caught here.
    StorageHub.Companion.getInstance().geoFenceStore.clearKey(key)
}
