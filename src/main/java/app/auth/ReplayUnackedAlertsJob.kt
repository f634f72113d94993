package app.auth

import logging.AppLogger
import app.storage.StorageHubProvider
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.dto.MsgSecDto
import com.calvivan.xopoz.model.AlarmParam
import com.calvivan.xopoz.model.Krypto
import kotlinx.serialization.json.Json
import java.util.Base64

/**
 * Reads all unacknowledged received messages and re-surfaces a missed
 * emergency alert. Messages whose team key isn't available are skipped,
 * and message types without a replay handler stay unacknowledged.
 * At most one alert is shown per call.
 */
internal suspend fun replayUnackedAlerts(activity: MainActivity) {
    val geoFenceStore = StorageHubProvider.get().geoFenceStore
    // Unlike per-message failures, an exception from this query is not caught here and reaches the
    // caller.
    val unacked = geoFenceStore.getUnackedRxMessages()

    for (msg: MsgSecDto in unacked) {
        try {
            // Skip messages whose team key isn't available.
            if (!activity.envData.hasTeamKey(msg.teamSecId)) {
                AppLogger.logger.h(
                    "Team crypto key not available for team=${msg.teamSecId} — skipping ${msg.secId}",
                )
                continue
            }

            // The same team key decrypts both the payload and the position inside it.
            val teamKey = activity.envData.getTeamKey(msg.teamSecId)
            // Invalid Base64 throws IllegalArgumentException, which is caught below, and the loop
            // moves on to the next message.
            val encryptedBytes = Base64.getDecoder().decode(msg.b64Payload)
            val plainBytes = Krypto.decryptMessage(encryptedBytes, teamKey)
            val plainText = String(plainBytes, Charsets.UTF_8)

            // msgType is matched exactly and case-sensitively.
            when (msg.msgType) {
                "EMERGENCY_ALERT" -> {
                    AppLogger.logger.h("Replaying missed EMERGENCY_ALERT secId=${msg.secId}")
                    val alarmParams = Json.decodeFromString(AlarmParam.serializer(), plainText)
                    // pozSec is encrypted separately from the payload and needs its own decrypt
                    // with the same key.
                    val geoFencePoint = Krypto.decrypt(alarmParams.pozSec, teamKey)
                    activity.showEmergencyAlert(
                        alarmParams.message,
                        msg.secIdFrom,
                        msg.teamSecId,
                        geoFencePoint.latitude,
                        geoFencePoint.longitude,
                        msg.secId,
                    )
                    // Stop after the first replayed alert.
                    return
                }

                else -> {
                    AppLogger.logger.a(
                        "No replay handler for msgType=${msg.msgType} — leaving secId=${msg.secId} unacked",
                    )
                }
            }
        } catch (e: Exception) {
            // A message that fails to decode, decrypt or parse is only logged. Nothing in this
            // function acknowledges messages, so it is retried on the next call.
            AppLogger.logger.c(
                "Failed to replay msg secId=${msg.secId}",
                arrayOf(),
                e,
            )
        }
    }
}
