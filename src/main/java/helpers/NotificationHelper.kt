package helpers

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import app.logging.AppLogger

/**
 * The looping sound of the alert screens: the SOS alarm (MainActivity's popup and AlarmActivity,
 * kind 8) and the RING screen, which starts its ringtone itself and keeps the player here.
 */
class NotificationHelper @JvmOverloads constructor(@JvmField val context: Context, val kind: Int = 8) {
    @JvmField
    var mediaPlayer: MediaPlayer? = null

    /** Plays the device's alarm sound (the ringtone when none is set) in a loop. */
    fun start() {
        release()
        try {
            val uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            val player = MediaPlayer()
            mediaPlayer = player
            player.setDataSource(context, uri)
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            player.isLooping = true
            player.prepare()
            player.start()
            mediaPlayer = player
            AppLogger.debug("Alarm sound started")
        } catch (e: Exception) {
            // The alert is still shown, silently.
            AppLogger.error("Error starting alarm sound", e)
            release()
        }
    }

    fun startAlert() = start()

    fun stop() = release()

    fun stopAlarm() = release()

    fun stopPlayback() = release()

    /** Stops and frees the player; does nothing when none plays. */
    fun release() {
        val player = mediaPlayer ?: return
        mediaPlayer = null
        try {
            if (player.isPlaying) player.stop()
        } catch (e: IllegalStateException) {
            AppLogger.warn(e, "Alarm sound already stopped")
        }
        player.release()
    }
}
