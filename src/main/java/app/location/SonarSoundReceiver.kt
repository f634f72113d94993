package app.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.AppLogger
import com.calvivan.xopoz.service.LocationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * SONAR_SOUND_CHANGED: a newly chosen sonar file ("filename" extra) is loaded into the running
 * service's player; the on/off switch ("enabled") is read by the service on each play.
 */
class SonarSoundReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val fileName = intent.getStringExtra("filename") ?: return
        val service = LocationService._serviceInstance ?: return
        service.serviceScope.launch(Dispatchers.IO) {
            try {
                service.loadFile(fileName)
            } catch (e: Exception) {
                AppLogger.logger.error("SonarSound reload failed", e)
            }
        }
    }
}
