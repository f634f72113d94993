package app.auth

import app.logging.AppLogger
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import app.storage.LicenseCache
import com.calvivan.xopoz.model.MainUser
import kotlinx.coroutines.CoroutineScope

/**
 * Initialize license on app startup
 * Fetches license from API if no valid cache exists
 */
internal suspend fun licenseInitJob(application: com.calvivan.xopoz.XopozApplication) {
    try {
        // Check if we already have a valid license cache
        val cache = LicenseCache(SecureKeyStore(application))
        // Existence and freshness are checked under the cache lock, so a concurrent write cannot
        // change the file between the two checks.
        val hasValidCache = synchronized(cache.lock) { (cache.cacheFile.exists() && cache.isCacheFresh()) }

        // A fresh cache skips the network before authentication is even checked.
        if (hasValidCache) {
            AppLogger.logger.debug("Valid license cache found, skipping API call")
            return
        }

        // Only fetch from API if user is authenticated.
        if (!MainUser.isAuthenticated()) {
            AppLogger.logger.debug("No user authenticated yet, skipping license fetch")
            return
        }

        // No valid cache exists, fetch from API
        AppLogger.logger.debug("No valid license cache found, fetching from API")
        val apiClient = ApiClientProvider.create(application._envData)
        MainUser.currentUser
        // A failure is only logged and leaves no cache file. The next call finds no valid cache
        // and fetches again.
        val result = apiClient.getLicense()

        when (result) {
            is api.ApiSuccess -> {
                val license = result.data
                cache.writeCache(license)
                AppLogger.logger.debug(
                    "License fetched and cached on startup: ${license.licenseType} expires ${license.expirationDate}",
                )
            }

            is api.ApiFailure -> {
                AppLogger.logger.warn("Failed to fetch license on startup: ${result.message}")
            }
        }
    } catch (e: Exception) {
        AppLogger.logger.error("Error initializing license", throwable = e)
    }
}

/** [licenseInitJob] as the coroutine block that XopozApplication launches. */
class LicenseInitJob(private val application: com.calvivan.xopoz.XopozApplication) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = licenseInitJob(application)
}
