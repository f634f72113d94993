package app.nav.menu

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import java.util.UUID

/** The value of the Xopoz-Knok header sent with the sensitive calls: a fresh opaque id per request. */
object DeviceIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()

    /** When the map's measure drag (lastHapticMs) and its panels' sliders (lastDragVibrationAt) last vibrated, for at most one per 100 ms. */
    @JvmField
    var lastHapticMs = 0L

    @JvmField
    var lastDragVibrationAt = 0L

    fun knockHeaderValue(): String = generate()

    fun getCurrentId(): String = generate()

    /** A bottom navigation / rail tap: navigates to the item's destination (NavigationUI's rule). */
    @JvmStatic
    fun onDestinationSelected(item: MenuItem, navController: NavController): Boolean =
        NavigationUI.onNavDestinationSelected(item, navController)

    /** Acknowledges a user's action (SOS send, run start/stop) with a short vibration where the device allows it. */
    @JvmStatic
    fun handleUserClick(context: Context) {
        try {
            val vibrator = context.getSystemService(Vibrator::class.java)
            vibrator?.vibrate(VibrationEffect.createOneShot(40L, VibrationEffect.DEFAULT_AMPLITUDE))
        } catch (e: Exception) {
            app.logging.AppLogger.warn(e, "Vibrate.Ack failed")
        }
    }
}
