/*
 * Creates an account from a username and password without signing in. It leaves MainUser and the
 * auth cache untouched and hands success to onRegistrationSuccess. A server failure shows the
 * server's message, and unexpected exceptions show the same generic string resource that login
 * uses.
 */
package app.auth

import api.ApiFailure
import api.ApiSuccess
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.model.Credentials
import logging.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun registerCoroutine(activity: LoginActivity, username: String, password: String) {
    AppLogger.logger.apply {
        try {
            val credentials = Credentials(username, password)
            when (val result = activity._apiService.register(credentials)) {
                is ApiSuccess -> {
                    // The username logged here is the one the user typed, not a value returned by
                    // the server.
                    info("[AUTH] Registration successful for user: $username")
                    LoginActivity.onRegistrationSuccess(activity)
                }
                is ApiFailure -> {
                    warn("[AUTH] Registration failed: ${result.message}")
                    activity.setLoading(false)
                    activity.showError(result.message)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation skips the generic error handling below.
            throw e
        } catch (e: Exception) {
            error("[AUTH] Error during registration", arrayOf(), e)
            activity.setLoading(false)
            activity.showError(activity.getString(2131951694))
        }
    }
}

/** [registerCoroutine] as the coroutine block that the register button launches. */
class RegisterCoroutine(
    private val activity: LoginActivity,
    private val username: String,
    private val password: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = registerCoroutine(activity, username, password)
}
