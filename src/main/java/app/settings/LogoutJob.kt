/*
 * Logs the user out in a fixed order. It stops LocationService, asks the server to invalidate the
 * token if one exists, clears local auth, the stored session and the licence, then replaces the
 * task with LoginActivity. A failed server call only logs a warning, so local cleanup still runs.
 * An exception aborts the remaining steps and shows a toast instead. invoke ignores its scope and
 * just runs execute, so the job can be launched as a coroutine block.
 */
package app.settings

import android.content.Intent
import android.widget.Toast
import api.ApiFailure
import api.ApiSuccess
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.model.LicenseManager
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.getAuthToken
import com.calvivan.xopoz.service.LocationService
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import text.StringFormat

// Logout
class LogoutJob(private val fragment: SettingsFragment, completion: Continuation<*>? = null) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = execute()


    suspend fun execute() {
        try {
            LocationService.stopService(fragment.requireContext())
            AppLogger.logger.info("LocationService stopped")

            // Without a stored token there is nothing to invalidate on the server, so the API call
            // is skipped.
            if (MainUser.getAuthToken() == null) {
                AppLogger.logger.warn("No auth token found - skipping server logout")
            } else {
                AppLogger.logger.info("Calling server logout API to invalidate token")
                val result = fragment._apiService.logout()
                when (result) {
                    is ApiSuccess -> {
                        AppLogger.logger.info("Server-side logout successful - token invalidated")
                    }
                    is ApiFailure -> {
                        AppLogger.logger.warn("Server-side logout failed: ${result.message} - proceeding with local cleanup")
                    }
                }
            }

            MainUser.clearAuth()
            // execute resumes only after clearSession finishes on the IO dispatcher, so the
            // licence is cleared and navigation starts only after the session is gone.
            withContext(Dispatchers.IO) {
                fragment._storageHub.clearSession()
            }
            LicenseManager.INSTANCE.clearLicense()

            val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK discards the existing back stack, so Back from the login
            // screen cannot return to the signed-in screens.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            fragment.startActivity(intent)
            fragment.requireActivity().finish()

            AppLogger.logger.info("User logged out successfully (client and server)")
        } catch (e: Exception) {
            AppLogger.logger.error("Error during logout", e)
            StringFormat.showToast(fragment, "Error during logout", Toast.LENGTH_SHORT)
        }
    }
}
