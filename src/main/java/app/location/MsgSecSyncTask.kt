package app.location

import com.calvivan.xopoz.dto.MsgSecDto
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.service.LocationService
import app.logging.AppLogger

/**
 * Processes the freshly-pulled Rx messages with the given secIds.
 */
suspend fun LocationService.syncMsgSecs(messages: ArrayList<String>) {
    // A hash set gives constant-time membership checks; duplicate ids collapse.
    val secIds = messages.toHashSet()
    // Load all Rx messages from storage
    val allRxMessages: List<MsgSecDto> = _msgSecStorage.getReceivedMessages()
    // Keep only the freshly-pulled messages
    val messageBatch = allRxMessages
        .filter { it.secId in secIds }

    AppLogger.info("Processing ${messageBatch.size} freshly-pulled Rx message(s)")

    // An empty batch skips processing entirely.
    if (messageBatch.isNotEmpty()) {
        // A message whose type name is unknown to this build is skipped; the rest of the
        // batch is still processed.
        processMessages(messageBatch.mapNotNull { dto ->
            MsgSec(
                secId = dto.secId,
                secIdFrom = dto.secIdFrom,
                secIdTo = dto.secIdTo,
                teamSecId = dto.teamSecId,
                msgType = MsgType.values().firstOrNull { it.name == dto.msgType }
                    ?: run {
                        AppLogger.info("Skipping Rx message ${dto.secId} with unknown type ${dto.msgType}")
                        return@mapNotNull null
                    },
                b64Payload = dto.b64Payload,
                timestamp = DateTime.fromIsoString(dto.timestamp)
            )
        })
    }
}
