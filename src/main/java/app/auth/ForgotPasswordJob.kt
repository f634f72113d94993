/*
 * Sends a password-reset request for an email through the activity's API service and reports the
 * outcome on that screen. ForgotPasswordJob wraps the function as a coroutine block so that a
 * click listener can launch it. Every outcome except cancellation ends by calling
 * setLoading(false) and then showing a message.
 */
package app.auth

import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import com.calvivan.xopoz.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Request password reset email from API. */
suspend fun forgotPasswordJob(activity: com.calvivan.xopoz.ForgotPasswordActivity,
                           email: String) {
    try {
        val apiClient = activity._apiService

        // Success shows a plain message and leaves the submit button disabled. Failure shows the
        // error string flagged as an error, so the user can retry.
        when (val result = apiClient.requestPasswordReset(email)) {
            is ApiSuccess -> {
                AppLogger.logger.debug("[AUTH] Password-reset request submitted for $email")

                activity.setLoading(false)

                // Show success message
                activity.showMessage(activity.getString(R.string.forgot_password_success), false)
                // Disable the submit button
                activity._binding.submitButton.isEnabled = false
            }

            is ApiFailure -> {
                AppLogger.logger.error("[AUTH] Password-reset request failed: ${result.message}")
                activity.setLoading(false)
                activity.showMessage(activity.getString(R.string.forgot_password_error), true)
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops. Otherwise the generic catch below would
        // report it to the user as a reset error.
        throw e
    } catch (e: Exception) {
        // Any other exception, for example from the network call, gets the same error message as
        // an API failure.
        AppLogger.logger.error("[AUTH] Error requesting password reset", throwable = e)
        activity.setLoading(false)
        activity.showMessage(activity.getString(R.string.forgot_password_error), true)
    }
}

/** [forgotPasswordJob] as the coroutine block that ForgotPasswordClickListener launches. */
class ForgotPasswordJob(
    private val activity: com.calvivan.xopoz.ForgotPasswordActivity,
    private val email: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = forgotPasswordJob(activity, email)
}
