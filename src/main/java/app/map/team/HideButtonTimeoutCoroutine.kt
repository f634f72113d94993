/*
 * Suspends for flagHideDelayMs, then sets flagHide and logs the timeout.
 */
package app.map.team

import app.logging.AppLogger
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.delay

suspend fun MapFragment.hideButtonTimeoutCoroutine() {
    delay(flagHideDelayMs)
    flagHide = true
    AppLogger.logger.d("[FLAG-HIDE-BTN] timeout flagHide=true   (6s inactivity)")
    // Runs after flagHide is set so the buttons reflect the new state.
    updateButtonVisibility()
}
