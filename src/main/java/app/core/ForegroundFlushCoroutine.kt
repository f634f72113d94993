package app.core

import app.logging.AppLogger
import app.storage.StorageHubProvider

suspend fun foregroundFlushCoroutine(ms: Long){
    try {
        val routeStore = StorageHubProvider.get().routeStore
        routeStore.recordForegroundMillis(ms)
    } catch (e: Exception) {
        AppLogger.warning(e,"ForegroundTracker: failed to flush foreground millis")
    }
}
