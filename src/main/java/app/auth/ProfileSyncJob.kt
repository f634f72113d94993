/*
 * Refreshes the signed-in user's display name and ticker from the API. It updates MainUser and,
 * when stored auth data exists, the copy in the session store. No network, any exception and an
 * API failure all end the sync without an error being shown, with at most an info log.
 */
package app.auth

import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import app.remote.ApiClientProvider
import app.storage.StorageHub
import com.calvivan.xopoz.model.MainUser

/** Fetch fresh user profile from API and sync to MainUser, storage. */
internal suspend fun profileSyncJob(activity: com.calvivan.xopoz.MainActivity) {
    try {
        // The inner try covers only the network check and the fetch, and each of its exits returns
        // from the whole function. The outer catch covers the update steps that follow.
        val result = try {
            if (!activity._envData.isNetworkAvailable()) {
                AppLogger.logger.info("[AUTH] Profile sync skipped: no network")
                return
            }
            ApiClientProvider.create(activity._envData).getUserProfile()
        } catch (e: Exception) {
            AppLogger.logger.info("[AUTH] Profile sync skipped: ${e.message}")
            return
        }

        when (result) {
            is ApiSuccess -> {
                val profile = result.data
                val current = MainUser.currentUser
                // Without an auth token, the sync stops here and nothing is changed, because
                // setAuthenticatedUser needs one.
                val token = MainUser.authToken ?: return
                // copy keeps every other field of the current user and replaces only the two
                // profile fields.
                val updated = current.copy(
                    displayName = profile.displayName,
                    ticker = profile.ticker,
                )
                MainUser.setAuthenticatedUser(updated, token)
                val repository = StorageHub.getInstance().sessionStore
                val authData = repository.loadAuthData()
                // If no auth data is stored, only the in-memory user is updated.
                if (authData != null) {
                    repository.saveAuthData(authData.copy(user = updated))
                }
                AppLogger.logger.debug(
                    "[AUTH] Profile sync: displayName=[${profile.displayName}] ticker=[${profile.ticker}]",
                )
            }

            is ApiFailure -> Unit
        }
    } catch (e: Exception) {
        AppLogger.logger.info("[AUTH] Profile sync skipped: ${e.message}")
    }
}
