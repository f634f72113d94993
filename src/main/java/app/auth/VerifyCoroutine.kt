/*
 * Signs a user in by sending a verification token to the API. On success it follows the same path
 * as password login: MainUser is set, then saveSessionAndNavigate stores the session and leaves
 * the screen. A server failure shows the server's message. Any other exception except cancellation
 * shows a fixed text that is not taken from resources.
 */
package app.auth

import api.ApiFailure
import api.ApiSuccess
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.model.MainUser
import logging.AppLogger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun verifyCoroutine(activity: LoginActivity, token: String) {
    AppLogger.logger.apply {
        try {
            when (val result = activity._apiService.verify(token)) {
                is ApiSuccess -> {
                    val authData = result.value
                    info("[AUTH] Verification successful, user logged in: ${authData.user.displayName}")
                    // This must come before saveSessionAndNavigate, just as in password login, so
                    // the next screen sees the authenticated user.
                    MainUser.setAuthenticatedUser(authData.user, authData.access_token)
                    LoginActivity.saveSessionAndNavigate(activity, authData)
                }
                is ApiFailure -> {
                    warn("[AUTH] Verification failed: ${result.message}")
                    activity.setLoading(false)
                    activity.showError(result.message)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation propagates instead of producing the verification failure message.
            throw e
        } catch (e: Exception) {
            error("[AUTH] Error during verification", arrayOf(), e)
            activity.setLoading(false)
            activity.showError("[AUTH] Verification failed. Please try again.")
        }
    }
}

/** [verifyCoroutine] as the coroutine block that the verify link and the account-validated broadcast launch. */
class VerifyCoroutine(
    private val activity: LoginActivity,
    private val token: String,
    completion: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only the activity and the token reach verifyCoroutine; the scope is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) = verifyCoroutine(activity, token)
}
