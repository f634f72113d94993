/*
 * Signs a user in with a username and password. It first clears the cached auth data and deletes
 * the stored profile file, so the previous user's data is gone even if this login fails. On
 * success MainUser is set and saveSessionAndNavigate takes over; on failure the loading state is
 * cleared and the server's message is shown. Cancellation is rethrown, and other exceptions are
 * mapped by their type to a string resource.
 */
package app.auth

import api.ApiFailure
import api.ApiSuccess
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.MainUser
import logging.AppLogger
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun loginCoroutine(activity: LoginActivity, username: String, password: String) {
    AppLogger.logger.apply {
        try {
            // The cache is cleared before the network call, so a failed attempt leaves no cached
            // session behind.
            activity._authDataCache.clearCache()

            // Remove the stored profile of any previous user
            val profileFile = File(activity._envData.context.filesDir, "user_profile.json")
            val lock = Any()
            // A failure while removing the profile is only logged and does not stop the login.
            try {
                synchronized(lock) {
                    if (profileFile.exists()) {
                        profileFile.delete()
                        info("UserProfileStorage: Cleared user profile file")
                    }
                }
            } catch (e: Exception) {
                error("Error clearing user profile", arrayOf(), e)
            }

            val credentials = Credentials(username, password)
            when (val result = activity._apiService.authenticate(credentials)) {
                is ApiSuccess -> {
                    val authData = result.value
                    info("[AUTH] Authentication successful for user: ${authData.user.displayName}")
                    // MainUser is set before saveSessionAndNavigate, so the authenticated user is
                    // in place by the time the next screen starts.
                    MainUser.setAuthenticatedUser(authData.user, authData.access_token)
                    LoginActivity.saveSessionAndNavigate(activity, authData)
                }
                is ApiFailure -> {
                    warn("[AUTH] Authentication failed: ${result.message}")
                    activity.setLoading(false)
                    activity.showError(result.message)
                }
            }
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so this clause must come before the
            // general one; otherwise a cancelled login would be shown to the user as an error.
            throw e
        } catch (e: Exception) {
            error("[AUTH] Error during authentication", arrayOf(), e)
            activity.setLoading(false)
            // Each of the two connection exception types selects its own string resource, and
            // every other exception shares a generic one.
            val errorMessage = when (e) {
                is SocketTimeoutException -> activity.getString(2131951695)
                is ConnectException -> activity.getString(2131951701)
                else -> activity.getString(2131951694)
            }
            activity.showError(errorMessage)
        }
    }
}

/** [loginCoroutine] as the coroutine block that the login button launches. */
class LoginCoroutine(
    private val activity: LoginActivity,
    private val username: String,
    private val password: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loginCoroutine(activity, username, password)
}
