package app.location

import android.location.Location
import com.calvivan.xopoz.service.LocationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

/* SONAR only relevant for ACTIVE Mode */
suspend fun sonarCheckTask(service: LocationService, location: Location) {
    val gpsEngine: GpsEngine = service._gpsEngine

    // Every update is processed whatever the mode. Only the sonar is limited to ACTIVE.
    gpsEngine.processLocationUpdate2(location)

    // Play SonarSound in ACTIVE Mode
    if (gpsEngine.powerMode.mode === PowerMode.MODE_ACTIVE) {
        // --- CENTRALIZED SONAR WITH THROTTLE ---
        val now2 = System.currentTimeMillis()
        val timeElapsed2Sec = (now2 - service._lastSonarPlayTime) / 1000

        // A 55 s threshold lets an update that arrives just under 60 s still play. Example: 40 s
        // elapsed leaves 15 s remaining.
        if (timeElapsed2Sec >= (60 - 5)) { // -5sec Buffer:
            // Throttle Check: Only play if at least 55 seconds passed since last play
            service._lastSonarPlayTime = now2
            service.PlaySoundSonarAsync()
        } else {
            val remaining = (60 - 5) - timeElapsed2Sec
            AppLogger.debug("---- SonarSound Throttled: ${remaining}s remaining")
        }



        return
    }
}
