/*
 * Loads the user's profile from the server and binds it into the settings fragment. When the call
 * fails or throws, it binds a profile built from the signed-in user held in MainUser instead.
 */
package app.settings

import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.UserProfile
import com.calvivan.xopoz.ui.settings.SettingsFragment

suspend fun loadUserProfile(fragment: SettingsFragment) {
    try {
        val outcome = fragment._apiService.getUserProfile()
        when (outcome) {
            is ApiSuccess -> fragment.bindUserProfile(outcome.value)
            is ApiFailure -> {
                AppLogger.logger.warning("Failed to load user profile: " + outcome.message)
                val currentUser = MainUser.currentUser
                // The fallback keeps id, display name and ticker from MainUser, stamps
                // DateTime.nowIsoUtc() and passes false as the last field.
                fragment.bindUserProfile(UserProfile(currentUser.secId, currentUser.displayName, currentUser.ticker, DateTime.nowIsoUtc(), false))
            }
        }
    } catch (e: Exception) {
        AppLogger.logger.error("Error loading user profile", e)
        val currentUser = MainUser.currentUser
        fragment.bindUserProfile(UserProfile(currentUser.secId, currentUser.displayName, currentUser.ticker, DateTime.nowIsoUtc(), false))
    }
}
