package app.auth

import app.storage.StorageHub

/** Purge the route store. */
internal suspend fun purgeCacheJob() {
    // Any exception from purge reaches the caller; nothing is caught here.
    StorageHub.Companion.getInstance().routeStore.purge()
}
