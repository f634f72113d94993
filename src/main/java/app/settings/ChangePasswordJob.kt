/*
 * Sends a password change through the fragment's API service and reports the outcome. An
 * ApiSuccess or ApiFailure result each gets a log line and a toast. Any thrown exception is logged
 * and reported through StringFormat.showToast.
 */
package app.settings

import android.widget.Toast
import api.ApiFailure
import api.ApiSuccess
import com.calvivan.xopoz.ui.settings.SettingsFragment
import logging.AppLogger
import text.StringFormat

// Password change
class ChangePasswordJob(
    private val fragment: SettingsFragment,
    private val newPassword: String?
) {

    suspend fun execute() {
        try {
            // A null newPassword throws at the !! here; that exception is caught below and
            // reported like any other failure.
            val result = fragment._apiService.changePassword(newPassword!!)
            when (result) {
                is ApiSuccess -> {
                    AppLogger.logger.info("[AUTH] Password changed successfully")
                    Toast.makeText(fragment.requireContext(), "Password changed", Toast.LENGTH_SHORT).show()
                }
                is ApiFailure -> {
                    AppLogger.logger.warn("[AUTH] Password change failed: ${result.message}")
                    Toast.makeText(fragment.requireContext(), "Password change failed", Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.error("[AUTH] Error changing password", e)
            StringFormat.showToast(fragment, "Password change failed", Toast.LENGTH_LONG)
        }
    }
}
