/*
 * Wraps the Room DAO from the injected database to store messages and track their delivery state.
 * Each save turns a MsgSec into a MsgSecDto tagged with direction "Tx" or "Rx" and an isSent flag.
 * Later calls read or update those rows through the DAO, which every method obtains by calling
 * msgSecDao(). The two save methods rethrow failures to the caller. Acks, deletes and reads log
 * the error and fall back to 0, an empty collection or no result, while loadAll has no such guard.
 * Sent and unsent lists are split in memory from the full message list rather than by a DAO query.
 */
package app.storage

import app.location.DeviceStore
import app.logging.AppLogger
import com.calvivan.xopoz.dto.MsgSecDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.MsgSec

/**
 * Room-backed storage for messages (MsgSec)
 *
 * Provides persistence for messages with delivery tracking.
 *
 * @param database Room database instance
 */

class MsgSecStorage(
    environmentProvider: DeviceStore,
    private val database: XopozDatabase
) {

    init {
            AppLogger.logger.debug("MsgSecStorage: Room database injected")
    }

    /**
     * Save an outgoing message (Tx direction, not yet sent)
     */
    suspend fun saveTxMessage(msg: MsgSec): String {
        // Any failure in building the row or inserting it is logged and rethrown, so the secId
        // comes back only when the insert succeeded.
        try {
            // msgType stores the enum constant's name, so renaming a constant leaves older rows
            // holding a name it no longer has.
            val msgSecDto = MsgSecDto(
                secId = msg.secId,
                secIdFrom = msg.secIdFrom,
                secIdTo = msg.secIdTo,
                teamSecId = msg.teamSecId,
                msgType = msg.msgType.name,
                b64Payload = msg.b64Payload,
                timestamp = msg.timestamp.toIsoDateTime(),
                direction = "Tx",
                isSent = false
            )

            val dao = database.msgSecDao()
            dao.insertMessage(msgSecDto)

                            AppLogger.logger.debug("Saved Tp message: ${msg.secId} from ${msg.secIdFrom} to ${msg.secIdTo}")
            return msg.secId
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to save Tp message", e)
            throw e
        }
    }

    /**
     * Save a received message (Rx)
     */
    suspend fun saveRxMessage(msg: MsgSec): String {
        try {
            // isSent is set to true here, but the sent and unsent filters below both require
            // direction "Tx", so Rx rows never show up in either list.
            val msgSecDto = MsgSecDto(
                secId = msg.secId,
                secIdFrom = msg.secIdFrom,
                secIdTo = msg.secIdTo,
                teamSecId = msg.teamSecId,
                msgType = msg.msgType.name,
                b64Payload = msg.b64Payload,
                timestamp = msg.timestamp.toIsoDateTime(),
                direction = "Rx",
                isSent = true
            )

            val dao = database.msgSecDao()
            dao.insertMessage(msgSecDto)

                            AppLogger.logger.debug("Saved Rx message: ${msg.secId} from ${msg.secIdFrom} to ${msg.secIdTo}")
            return msg.secId
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to save Rx message", e)
            throw e
        }
    }

    suspend fun ackMessage(secId: String) {
        // Errors are only logged, so the caller gets no sign that the ack failed.
        try {
            val dao = database.msgSecDao()
            dao.ackMsg(secId)

                            AppLogger.logger.debug("Acked Rx message: $secId")
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to ack Rx message: $secId", e)
        }
    }

    /**
     * Mark all unacknowledged received messages as acknowledged
     */
    suspend fun ackAllReceived(): Int {
        return try {
            val dao = database.msgSecDao()
            // The DAO's count is passed back; on any error the caller gets 0, which looks the same
            // as having nothing to ack.
            val count = dao.ackAllReceived()
                            AppLogger.logger.info("Acked all received events ($count acked)")
            count
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to ack all received events", e)
            0
        }
    }

    /**
     * Delete all received (Rx) events from database
     */
    suspend fun deleteAllReceived(): Int {
        return try {
            val dao = database.msgSecDao()
            // As with ackAllReceived, an error returns 0, the same result as a table with no
            // received rows.
            val count = dao.deleteAllReceived()
                            AppLogger.logger.info("Deleted all received events ($count deleted)")
            count
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to delete all received events", e)
            0
        }
    }

    /**
     * Mark a message as sent (update transmission status Tp→Tx)
     */
    suspend fun markAsSent(secId: String) {
        try {
            // An error is logged and swallowed, so the caller cannot tell whether the row's flag
            // changed.
            val dao = database.msgSecDao()
            dao.markAsSent(secId)

                            AppLogger.logger.debug("Marked message as sent: $secId (Tp → Tx)")
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to mark message as sent", e)
        }
    }

    /**
     * Get all sent messages (Tx status)
     */
    suspend fun getSentMessages(): List<MsgSecDto> {
        return try {
            val dao = database.msgSecDao()
            // Loads the whole table and filters in memory: a row counts as sent only when
            // direction is "Tx" and isSent is true, and a null isSent counts as not sent. For
            // example, a Tx row with isSent null lands in getUnsentMessages, not here.
            dao.getAllMessages()
                .filter { it.direction == "Tx" && (it.isSent ?: false) }
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to get sent messages", e)
            emptyList()
        }
    }

    /**
     * Get all unsent messages (Tp status)
     */
    suspend fun getUnsentMessages(): List<MsgSecDto> {
        return try {
            val dao = database.msgSecDao()
            // Complement of getSentMessages within Tx rows: isSent false or null both count as
            // unsent, so each Tx row appears in exactly one of the two lists.
            dao.getAllMessages()
                .filter { it.direction == "Tx" && !(it.isSent ?: false) }
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to get unsent messages from database", e)
            emptyList()
        }
    }

    /**
     * Get all received messages (Rx)
     */
    suspend fun getReceivedMessages(): List<MsgSecDto> {
        return try {
            val dao = database.msgSecDao()
            dao.getReceivedMessages()
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to get received messages", e)
            emptyList()
        }
    }

    /**
     * Get unacknowledged received messages
     */
    suspend fun getUnackedRxMessages(): List<MsgSecDto> {
        return try {
            val dao = database.msgSecDao()
            dao.getUnAckedMsg()
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to get unacked Rx messages", e)
            emptyList()
        }
    }

    /** Every stored message, sent and received, newest first. */
    suspend fun loadAll(): List<MsgSecDto> = database.msgSecDao().getAllMessages()

    /**
     * Collects every stored secId into a set, so any repeats from the DAO collapse into one entry;
     * an error yields an empty set.
     */
    suspend fun getAllSecIds(): Set<String> {
        return try {
            val dao = database.msgSecDao()
            dao.getAllSecIds().toSet()
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to load existing message secIds", e)
            emptySet()
        }
    }

    suspend fun clearAllMessages() {
        try {
            val dao = database.msgSecDao()
            // deletedCount is only logged; the method returns nothing whether the delete succeeds
            // or fails.
            val deletedCount = dao.deleteAll()
                            AppLogger.logger.info("Cleared all messages from database ($deletedCount deleted)")
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to clear all messages", e)
        }
    }

    /**
     * Returns 0 on error, the same value as for an empty table.
     */
    suspend fun getMessageCount(): Long {
        return try {
            val dao = database.msgSecDao()
            dao.getMessageCount()
        } catch (e: Exception) {
                            AppLogger.logger.error("Failed to get message count", e)
            0
        }
    }
}
