/*
 * Shows the licence on the settings screen, using the cached copy from licenseStorage and calling
 * fragment.fetchLicense only when the cache returns null. A licence from either source goes to
 * populateLicense. A null from both sources, or any exception, ends in showLicenseUnknown.
 */
package app.settings

import com.calvivan.xopoz.ui.settings.SettingsFragment
import logging.AppLogger

// Load license (from cache or API)
class LoadLicenseJob(private val fragment: SettingsFragment) {

    suspend fun execute() {
        try {
            var license = fragment.licenseStorage.readCache()

            if (license == null) {
                AppLogger.logger.debug("No cached license found, fetching from API")
                license = fragment.fetchLicense()
            }

            if (license != null) {
                fragment.populateLicense(license)
            } else {
                fragment.showLicenseUnknown()
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Error loading license", e)
            fragment.showLicenseUnknown()
        }
    }
}
