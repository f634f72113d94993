/*
 * Cleans the service's GPS history CSV on the IO dispatcher and logs any exception rather than
 * throwing it to the caller.
 */
package app.location

import com.calvivan.xopoz.service.LocationService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

suspend fun initGpsHistoryTask(service: LocationService) {
    try {
        val localLocationStorage = service._localLocationStorage
        withContext(Dispatchers.IO) { localLocationStorage.cleanGpsHistoryCsv() }
        AppLogger.debug("GPS history CSV initialized and cleaned")
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the generic catch, so a cancelled coroutine still stops
        // instead of being logged as a failure.
        throw e
    } catch (e: Exception) {
        AppLogger.error("Failed to initialize GPS history CSV", throwable = e)
    }
}
