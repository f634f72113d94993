package app.location

import api.ApiFailure
import api.ApiSuccess
import app.export.ViewModelFactory
import app.logging.AppLogger
import com.calvivan.xopoz.model.UserDetails
import com.calvivan.xopoz.model.UserProfile
import kotlin.coroutines.cancellation.CancellationException

/**
 * Syncs the user's local profile to the server. On success, the profile
 * returned by the server is stored in the user profile storage.
 *
 * @param profile The local user profile to sync.
 * @param factory Holder of the API service and the user profile storage.
 */
internal class ProfileSyncJob(
    private val profile: UserProfile,
    private val factory: ViewModelFactory
) {
    suspend fun run() {
        try {
            AppLogger.logger.i("Attempting to sync user profile to server...")
            // Only the display name and ticker are sent. Other profile fields are not part of the
            // update.
            val details = UserDetails(
                displayName = profile.displayName,
                ticker = profile.ticker
            )
            when (val result = factory.apiService.updateUserProfile(details)) {
                is ApiSuccess -> {
                    // The server's returned profile is stored, not the local one, so values
                    // changed on the server take effect.
                    factory.userProfileStorage.markSynced(result.data)
                    AppLogger.logger.d("User profile successfully synced to server")
                }
                is ApiFailure -> {
                    // Failure is only logged. This job does not retry by itself.
                    AppLogger.logger.w("Failed to sync profile to server - will retry later: ${result.error}")
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Exceptions are logged, not rethrown, so a failed sync never propagates to the
            // caller.
            AppLogger.logger.w(e, "Exception during profile sync - will retry later")
        }
    }
}
