/*
 * Hands a foreground duration in milliseconds to the route store from the shared storage hub. If
 * getting the store or recording fails, a warning is logged instead of the exception going to the
 * caller. The class runs the same call as a coroutine block.
 */
package app.core

import app.logging.AppLogger
import app.storage.StorageHubProvider
import kotlinx.coroutines.CoroutineScope

suspend fun foregroundFlushCoroutine(ms: Long){
    try {
        val routeStore = StorageHubProvider.get().routeStore
        routeStore.recordForegroundMillis(ms)
    } catch (e: Exception) {
        AppLogger.warning(e,"ForegroundTracker: failed to flush foreground millis")
    }
}

/** [foregroundFlushCoroutine] as the coroutine block that ForegroundTracker launches. */
class ForegroundFlushCoroutine(private val ms: Long) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = foregroundFlushCoroutine(ms)
}
