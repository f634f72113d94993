/*
 * Sends a new display name and optional ticker to the server and, on success, updates the local
 * copies: the profile manager, the MainUser singleton and the cached auth data in the session
 * store. Failures and exceptions only log and show a short toast. UpdateUserProfileJob runs the
 * function as a coroutine block with the values captured.
 */
package app.settings

import android.widget.Toast
import api.ApiFailure
import api.ApiSuccess
import app.common.ToastHelper.showToast
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import app.logging.AppLogger
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.UserDetails
import com.calvivan.xopoz.ui.settings.SettingsFragment

suspend fun updateUserProfile(fragment: SettingsFragment, displayName: String, ticker: String?) {
    try {
        val req = UserDetails(displayName, ticker)
        val outcome = fragment._apiService.updateUserProfile(req)
        when (outcome) {
            is ApiSuccess -> {
                AppLogger.logger.debug("User profile updated successfully: " + outcome.value.displayName)
                // Local state is written from the arguments, not from the server's returned value,
                // whose display name is only logged.
                fragment._userProfileManager.saveUserProfile(displayName, ticker)

                // Update MainUser singleton with new ticker
                val currentUser = MainUser.currentUser
                // A null ticker keeps the current one: if MainUser holds ticker "AB" and ticker is
                // null, updatedUser keeps "AB", while saveUserProfile above still received null.
                val updatedUser = currentUser.copy(displayName = displayName, ticker = ticker ?: currentUser.ticker)
                val authToken = MainUser.authToken
                // With no auth token, neither MainUser nor the session cache is changed, yet the
                // debug log below still reports the new ticker.
                if (authToken != null) {
                    MainUser.setAuthenticatedUser(updatedUser, authToken)

                    // Update AuthDataCache with the new user info
                    val sessionStore = fragment._storageHub.sessionStore
                    val authCache = sessionStore.loadAuthData()
                    if (authCache != null) {
                        sessionStore.saveAuthData(authCache.copy(user = updatedUser))
                        AppLogger.logger.debug("AuthDataCache updated with new user profile data")

                    }
                }
                AppLogger.logger.debug("MainUser singleton updated with new ticker: " + updatedUser.ticker)

            }
            is ApiFailure -> {
                AppLogger.logger.warning("Failed to update user profile: " + outcome.message)
                Toast.makeText(fragment.requireContext(), "Failed to update profile", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        AppLogger.logger.error("Error updating user profile", e)
        showToast(fragment, "Error updating profile", Toast.LENGTH_SHORT)
    }
}

/** The profile push as the coroutine block the display-name field launches when it loses focus. */
class UpdateUserProfileJob(
    private val displayName: String,
    private val ticker: String?,
    private val fragment: SettingsFragment,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = updateUserProfile(fragment, displayName, ticker)
}
