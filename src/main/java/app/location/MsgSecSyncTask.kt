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
        // MsgType.valueOf throws on an unknown type name, and nothing here catches it, so no
        // message in the batch gets processed.
        processMessages(messageBatch.map { dto ->
            MsgSec(
                secId = dto.secId,
                secIdFrom = dto.secIdFrom,
                secIdTo = dto.secIdTo,
                teamSecId = dto.teamSecId,
                msgType = MsgType.valueOf(dto.msgType),
                b64Payload = dto.b64Payload,
                timestamp = DateTime.fromIsoString(dto.timestamp)
            )
        })
    }
}
