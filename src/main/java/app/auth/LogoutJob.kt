/*
 * Logs the user out in a fixed order: stop the location service, invalidate the token on the
 * server if there is one, clear the in-memory auth, wipe the stored session on the IO dispatcher,
 * clear the license, then open the login screen. A server failure is logged but does not stop
 * local cleanup. If any step throws, the remaining steps are skipped, an error toast is shown and
 * the login screen still opens. LogoutJob wraps this as a launchable suspend block.
 */
package app.auth

import android.widget.Toast
import api.ApiFailure
import api.ApiResult
import api.ApiSuccess
import api.RemoteApiClient
import app.location.LocationServiceControl
import logging.AppLogger
import app.remote.ApiClientProvider
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.model.LicenseManager
import com.calvivan.xopoz.model.MainUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal suspend fun runLogout(activity: MainActivity) {
    try {
        LocationServiceControl.stopService(activity)
        val logoutResult: ApiResult<Unit>
        AppLogger.logger.d("LocationService stopped")
        // The token is checked before clearAuth below; with no token, the server call is skipped
        // entirely.
        if (MainUser.authToken == null) {
            AppLogger.logger.h("No auth token found - skipping server logout")
        } else {
            AppLogger.logger.d("Calling server logout API to invalidate token")
            val api = ApiClientProvider.create(activity.envData) as RemoteApiClient
            logoutResult = api.logout()

            when (logoutResult) {
                is ApiSuccess<*> -> {
                    AppLogger.logger.d("Server-side logout successful - token invalidated")
                }

                is ApiFailure -> {
                    // Log the error but don't block logout - still clear local data
                    AppLogger.logger.h("Server-side logout failed: ${logoutResult.message} - proceeding with local cleanup")
                }
            }
        }

        // Clear auth token
        MainUser.clearAuth()

        // Suspends until the stored session is cleared on the IO dispatcher, so the license
        // clearing and the redirect only follow a finished wipe.
        withContext(Dispatchers.IO) { clearDatabaseJob() }

        LicenseManager.INSTANCE.clearLicense()

        // Redirect to login screen
        activity.redirectToLogin()
    } catch (e: Exception) {
        AppLogger.logger.c("Error during logout", arrayOf(), e)
        Toast.makeText(activity, "Error during logout", Toast.LENGTH_SHORT).show()
        activity.redirectToLogin()
    }
}

/** [runLogout] as the coroutine block that the drawer's logout launches. */
class LogoutJob(private val activity: MainActivity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = runLogout(activity)
}
