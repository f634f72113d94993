/*
 * Reloading settings here only calls the fragment's pushDeviceToServer.
 */
package app.settings

import com.calvivan.xopoz.ui.settings.SettingsFragment

suspend fun reloadSettings(fragment: SettingsFragment) {
    fragment.pushDeviceToServer()
}
