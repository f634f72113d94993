package app.auth

import app.storage.StorageHub
import kotlinx.coroutines.CoroutineScope

/** Purge the route store. */
internal suspend fun purgeCacheJob() {
    // Any exception from purge reaches the caller; nothing is caught here.
    StorageHub.Companion.getInstance().routeStore.purge()
}

/** [purgeCacheJob] as the coroutine block that the crash handler runs. */
class PurgeCacheJob : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = purgeCacheJob()
}
