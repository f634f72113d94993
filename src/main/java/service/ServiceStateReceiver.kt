/*
 * Dispatches the location service's broadcasts by the kind fixed at construction: kind 0 keeps the
 * service's screen and power-save fields current, kind 1 passes pulled message ids to syncMsgSecs,
 * and every other kind reloads the geofences.
 */
package service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.location.refreshGeofences
import app.location.syncMsgSecs
import app.logging.AppLogger
import com.calvivan.xopoz.service.LocationService
import kotlinx.coroutines.launch

/**
 * The service's receivers: kind 0 screen and power state (context broadcasts), kind 1 NEW_MSG_PULLED
 * (the pulled messages are processed), kind 2 GEOFENCE_MONITOR_CHANGED (the zones are reloaded).
 */
class ServiceStateReceiver(private val service: LocationService, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Kinds other than 0 and 1 all take the else branch. Their work is launched on the
        // service's scope, so onReceive returns without waiting.
        when (kind) {
            0 -> onPowerState(intent.action)
            1 -> {
                // A broadcast without the id list is dropped without a log line.
                val secIds = intent.getStringArrayListExtra("new_sec_ids") ?: return
                AppLogger.logger.debug("NEW_MSG_PULLED: ${secIds.size} new message(s)")
                service.serviceScope.launch { service.syncMsgSecs(secIds) }
            }
            else -> service.serviceScope.launch { service.refreshGeofences() }
        }
    }

    private fun onPowerState(action: String?) {
        when (action) {
            Intent.ACTION_SCREEN_ON -> {
                service._isScreenOn = true
                // One fix when the screen comes on, at most every 20 min (MIN_PERIOD_LOC_ON_SCREEN_ON_SEC).
                val now = System.currentTimeMillis()
                // 1200 * 1000L is 1,200,000 ms. Screen-on events 10 minutes apart are 600,000 ms
                // apart, so the second asks for no fix. The time is stored before the request, so
                // a failed fix still waits out the period.
                if (now - service._timeLocationOnScreenOn >= 1200 * 1000L) {
                    service._timeLocationOnScreenOn = now
                    service.getCurrentLocation()
                }
            }
            Intent.ACTION_SCREEN_OFF -> service._isScreenOn = false
            "android.os.action.POWER_SAVE_MODE_CHANGED" -> {
                // Reads the current mode from the power manager, not from the intent. Leaving
                // power save raises nothing here.
                service._isPowerSaveMode = service._servicePool.powerManager.value.isPowerSaveMode
                if (service._isPowerSaveMode) service.TryToDecreasePower()
            }
        }
        // Every action is logged, unknown ones included. A null action is logged as POWER_STATE.
        service.logSystemState(action ?: "POWER_STATE")
    }
}
