/*
 * Confirms a password reset by sending the token and the new password. On success it saves the
 * returned auth data, shows success and restarts the app at the login screen in a fresh task. An
 * API failure and a thrown exception both clear loading but show different error strings.
 * PasswordResetJob wraps the function as a coroutine block for the reset screen's submit listener.
 */
package app.auth

import android.content.Intent
import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import com.calvivan.xopoz.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Confirm password reset with token. */
suspend fun passwordResetJob(activity: com.calvivan.xopoz.ResetPasswordActivity,
                         token: String,
                         newPassword: String?,
) {
    try {
        val apiClient = activity._apiService

        // A null newPassword makes !! throw NullPointerException before any request is sent. The
        // generic catch below then shows it as reset_password_error.
        when (val result = apiClient.confirmPasswordReset(token, newPassword!!)) {
            is ApiSuccess -> {
                AppLogger.logger.debug("[AUTH] Password reset successful for user: ${result.data.user.displayName}")

                // Save auth data
                activity._authDataCache.saveAuthData(result.data)

                // Show success
                activity.showSuccess()

                // Navigate to the login screen
                val intent = Intent(activity, com.calvivan.xopoz.LoginActivity::class.java).apply {
                    // Clearing the task makes login the only screen left, so Back cannot return to
                    // the reset screen.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                // The success path never calls setLoading(false), because the activity is finished
                // right after the navigation.
                activity.startActivity(intent)
                activity.finish()
            }

            is ApiFailure -> {
                AppLogger.logger.error("[AUTH] Password reset failed: ${result.message}")
                activity.setLoading(false)
                // An API failure uses reset_password_failed, while thrown exceptions use
                // reset_password_error.
                activity.showError(activity.getString(R.string.reset_password_failed))
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it ends the coroutine instead of showing an error.
        throw e
    } catch (e: Exception) {
        AppLogger.logger.error("[AUTH] Error confirming password reset", throwable = e)
        activity.setLoading(false)
        activity.showError(activity.getString(R.string.reset_password_error))
    }
}

/** [passwordResetJob] as the coroutine block that the reset screen's submit listener launches. */
class PasswordResetJob(
    private val activity: com.calvivan.xopoz.ResetPasswordActivity,
    private val token: String,
    private val newPassword: String?,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = passwordResetJob(activity, token, newPassword)
}
