package app.location

import android.hardware.TriggerEvent
import android.hardware.TriggerEventListener
import app.logging.AppLogger
import com.calvivan.xopoz.service.LocationService

/**
 * Significant motion: the device started moving, so the engine goes to ACTIVE (GPS) and the idle
 * clock restarts. The sensor is a one-shot trigger, so it is requested again for the next motion.
 */
class MotionTriggerListener(private val service: LocationService) : TriggerEventListener() {
    override fun onTrigger(event: TriggerEvent?) {
        AppLogger.logger.debug("[SMD] Significant motion detected")
        try {
            val powerMode = service._gpsEngine.powerMode
            powerMode.lastChangeTime = System.currentTimeMillis()
            powerMode.setMode(PowerMode.MODE_ACTIVE)
        } catch (e: Exception) {
            AppLogger.logger.error("[SMD] Failed to raise power mode", e)
        }
        service._motionSensor?.let { service._sensorManager?.requestTriggerSensor(this, it) }
    }
}
