/*
 * Decides at startup whether a cached session can skip the login screen. It loads the cached auth
 * data and, if the access token decodes and has not expired, sets MainUser and navigates to the
 * main screen. Otherwise it tries a refresh: success saves and uses the new data; failure falls
 * back to the old token only for network-like errors inside the offline grace period, and
 * otherwise clears both the cache and MainUser. Loading is switched on first, and each path that
 * does not reach navigateToMain ends with it switched off.
 */
package app.auth

import api.ApiFailure
import api.ApiSuccess
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.model.MainUser
import app.remote.JWTValidator
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope

/**
 * Restores a cached session, renewing the access token when it has expired.
 */
suspend fun autoLoginCoroutine(activity: LoginActivity) {
    AppLogger.logger.apply {

        try {
            // Loading is turned on before the cache read and is never turned off on the successful
            // branches, because the activity leaves the screen there.
            activity.setLoading(true)

            // Null means no session was saved, and the login screen is simply revealed.
            val savedAuthData = activity._authDataCache.loadAuthData()

            if (savedAuthData != null) {
                // The token counts as valid only when decodeJWT returns non-null and isExpired on that
                // result is false.
                val isTokenValid =
                    JWTValidator.decodeJWT(activity._envData, savedAuthData.access_token).let {
                        it != null && !JWTValidator.isExpired(it)
                    }

                if (isTokenValid) {
                    info("[AUTH] Cached access token is valid, proceeding to MainActivity")
                    MainUser.setAuthenticatedUser(savedAuthData.user, savedAuthData.access_token)
                    activity.navigateToMain()
                } else {
                    warn("[AUTH] Access token expired, attempting auto-renewal")

                    // An empty refresh token is treated the same as a missing one, so the session
                    // is dropped without a network call.
                    if (savedAuthData.refresh_token.isNotEmpty()) {
                        info("[AUTH] Found refresh token, attempting token renewal")
                        when (val result = activity._apiService.refreshToken(savedAuthData.refresh_token)) {
                            is ApiSuccess -> {
                                val refreshedAuthData = result.value
                                info("[AUTH] Token renewed successfully for user: ${refreshedAuthData.user.displayName}")
                                activity._authDataCache.saveAuthData(refreshedAuthData)
                                MainUser.setAuthenticatedUser(refreshedAuthData.user, refreshedAuthData.access_token)
                                activity.navigateToMain()
                                // The return skips the setLoading(false) below, which is meant
                                // only for the branches that stay on the login screen.
                                return
                            }
                            is ApiFailure -> {
                                warn("[AUTH] Token refresh failed: ${result.message}")
                                // Only connectivity failures may fall back to the offline grace period
                                val isNetworkError = result.message.let {
                                    // The message tests are case-insensitive substring checks. For
                                    // example, "failed to connect to server" matches the last test
                                    // and can use the grace period, while "401 Unauthorized"
                                    // matches none, so the session is cleared.
                                    it.contains("Unable to resolve host", ignoreCase = true) ||
                                    it.contains("No address associated with hostname", ignoreCase = true) ||
                                    it.contains("Network is unreachable", ignoreCase = true) ||
                                    it.contains("Unable to connect", ignoreCase = true) ||
                                    it.contains("failed to connect", ignoreCase = true)
                                }
                                // Because of the short-circuit, isOfflineGraceValid is only
                                // consulted for network-like failures; a server rejection never
                                // gets offline access.
                                if (isNetworkError && LoginActivity.isOfflineGraceValid(activity, savedAuthData)) {
                                    info("[AUTH] Network unavailable but offline grace period valid, proceeding in offline mode")
                                    MainUser.setAuthenticatedUser(savedAuthData.user, savedAuthData.access_token)
                                    activity.navigateToMain()
                                    return
                                } else {
                                    // The cache and MainUser are wiped together so that the next
                                    // start does not retry the same rejected tokens.
                                    activity._authDataCache.clearCache()
                                    MainUser.clearAuth()
                                }
                            }
                        }
                    } else {
                        warn("[AUTH] No refresh token available, requiring re-login")
                        activity._authDataCache.clearCache()
                        MainUser.clearAuth()
                    }
                    // This is reached after a failed refresh or a missing refresh token, because
                    // every successful path has already returned.
                    activity.setLoading(false)
                }
            } else {
                info("[AUTH] No cached session found, showing login screen")
                activity.setLoading(false)
            }
        } catch (e: Exception) {
            // Any exception, including one from the cache or from token decoding, leaves the user
            // on the login screen, and the cache is not cleared here.
            error("[AUTH] Error checking existing auth", arrayOf(), e)
            activity.setLoading(false)
        }
    }
}

/** [autoLoginCoroutine] as the coroutine block that LoginActivity launches at start. */
class AutoLoginCoroutine(private val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = autoLoginCoroutine(activity)
}
