/*
 * Forces a fresh licence from the API. The cache is cleared first, so the result always comes from
 * fetchLicense. A licence is then shown and confirmed with a toast; otherwise the screen falls
 * back to showLicenseUnknown with a failure toast. LicenseRefreshCoroutine wraps the same job as a
 * suspend block that ignores its scope and completion arguments.
 */
package app.settings

import android.widget.Toast
import com.calvivan.xopoz.ui.settings.SettingsFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import logging.AppLogger

// Refresh license (clear cache and re-fetch)
class RefreshLicenseJob(private val fragment: SettingsFragment) {

    suspend fun execute() {
        try {
            // Clearing before fetching keeps the old cached licence from being shown when the
            // fetch fails.
            fragment.licenseStorage.clearCache()
            AppLogger.logger.debug("Manual license refresh requested")

            val license = fragment.fetchLicense()

            if (license != null) {
                fragment.populateLicense(license)
                Toast.makeText(fragment.requireContext(), "License refreshed", Toast.LENGTH_SHORT).show()
            } else {
                fragment.showLicenseUnknown()
                Toast.makeText(fragment.requireContext(), "Failed to refresh license", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Error refreshing license", e)
            fragment.showLicenseUnknown()
            Toast.makeText(fragment.requireContext(), "Error refreshing license", Toast.LENGTH_SHORT).show()
        }
    }
}

/** The licence refresh as the coroutine block the refresh button launches. */
class LicenseRefreshCoroutine(private val fragment: SettingsFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = RefreshLicenseJob(fragment).execute()
}
