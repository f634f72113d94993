package app.location

import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.service.LocationService
import logging.AppLogger

/* Save a message to the message history storage */
suspend fun saveMsgHistoryTask(service: LocationService, msgSec: MsgSec) {
    // Exceptions propagate, and the log line is written only after a successful save.
    service._msgSecStorage.saveRxMessage(msgSec)
    AppLogger.verbose("Saved event to history: ${msgSec.msgType}")
}
