/*
 * Asks the server to delete the signed-in account and, once it confirms, clears local state and
 * returns the user to the login screen. DeleteAccountJob only wraps that function as a coroutine
 * block for a fragment. Every outcome is reported by toast, and failures and exceptions are also
 * logged.
 */
package app.settings

import android.content.Intent
import android.widget.Toast
import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import app.common.ToastHelper
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.model.LicenseManager
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.service.LocationService
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteAccount(fragment: SettingsFragment) {
    try {
        val outcome = fragment._apiService.deleteAccount()
        when (outcome) {
            is ApiSuccess -> {
                // Only a true value starts the teardown; false just shows a short toast.
                if (outcome.value) {
                    Toast.makeText(fragment.requireContext(), "Account deleted successfully", Toast.LENGTH_SHORT).show()
                    // Teardown order: stop location tracking, clear in-memory auth, wipe stored
                    // data on IO, clear the license, then open login.
                    LocationService.stopService(fragment.requireContext())
                    MainUser.clearAuth()
                    withContext(Dispatchers.IO) { fragment._storageHub.clearAllData() }
                    LicenseManager.INSTANCE.clearLicense()
                    val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
                    // CLEAR_TASK with NEW_TASK starts login in a fresh task and drops the old back
                    // stack.
                    intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    fragment.startActivity(intent)
                    fragment.requireActivity().finish()
                } else {
                    Toast.makeText(fragment.requireContext(), "Account deletion failed", Toast.LENGTH_SHORT).show()
                }
            }
            is ApiFailure -> {
                Toast.makeText(fragment.requireContext(), "Account deletion failed: " + outcome.message, Toast.LENGTH_LONG).show()
                AppLogger.logger.warning("Account deletion failed: " + outcome.message)
            }
        }
    } catch (e: Exception) {
        // Exceptions from the cleanup steps also land here, after the success toast has already
        // been shown.
        ToastHelper.showToast("Account deletion failed: ", e.message, fragment.requireContext(), Toast.LENGTH_LONG)
        AppLogger.logger.error("Exception during account deletion", e)
    }
}

/** The job as the coroutine block the settings dialog launches. */
class DeleteAccountJob(private val fragment: SettingsFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = deleteAccount(fragment)
}
