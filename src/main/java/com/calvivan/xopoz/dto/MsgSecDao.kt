/*
 * Wraps another IMsgSecDao and forwards every call to it unchanged, writing a "[SQL]" line through
 * AppLogger just before each forward. Arguments, return values and exceptions pass straight
 * through, so this wrapper can stand wherever the interface is expected. Its only state is the
 * wrapped instance.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/**
 * Because it implements the interface it wraps, it can sit in front of any IMsgSecDao; wrapping it
 * twice would log each call twice.
 */
class MsgSecDao (private val _dao: IMsgSecDao):IMsgSecDao   {
    override suspend fun ackAllReceived(): Int {
        // The log line is written before the delegated call, so a call that throws still leaves
        // its log entry, and the exception reaches the caller uncaught.
        AppLogger.logger.log("[SQL] ackAllReceived()")
        return _dao.ackAllReceived()

    }

    override suspend fun ackMsg(messageId: String) {
        AppLogger.logger.log("[SQL] ackMsg($messageId)")
        return _dao.ackMsg(messageId)

    }

    override suspend fun deleteAll(): Int {
        AppLogger.logger.log("[SQL] deleteAll()")
        return _dao.deleteAll()

    }

    override suspend fun deleteAllReceived(): Int {
        AppLogger.logger.log("[SQL] deleteAllReceived()")
        return _dao.deleteAllReceived()

    }

    override suspend fun deleteMessage(messageId: String) {
        AppLogger.logger.log("[SQL] deleteMessage($messageId)")
        return _dao.deleteMessage(messageId)

    }

    override suspend fun deleteOlderThan(timestamp: String): Int {
        // The timestamp stays a String and is passed on without conversion; how it is compared is
        // left to the wrapped DAO.
        AppLogger.logger.log("[SQL] deleteOlderThan($timestamp)")
        return _dao.deleteOlderThan(timestamp)

    }

    override suspend fun getAllMessages(): List<MsgSecDto> {
        AppLogger.logger.log("[SQL] getAllMessages")
        return _dao.getAllMessages()

    }

    override suspend fun getAllSecIds(): List<String> {
        AppLogger.logger.log("[SQL] getAllSecIds")
        return _dao.getAllSecIds()

    }

    override suspend fun getMessageCount(): Long {
        AppLogger.logger.log("[SQL] getMessageCount")
        return _dao.getMessageCount()

    }

    override suspend fun getMessagesByType(type: String): List<MsgSecDto> {
        AppLogger.logger.log("[SQL] getMessagesByType($type)")
        return _dao.getMessagesByType(type)

    }

    override suspend fun getMessagesForDevice(deviceId: String): List<MsgSecDto> {
        AppLogger.logger.log("[SQL] getMessagesForDevice($deviceId)")
        return _dao.getMessagesForDevice(deviceId)

    }

    override suspend fun getMessagesForTeam(teamId: String): List<MsgSecDto> {
        AppLogger.logger.log("[SQL] getMessagesForTeam($teamId)")
        return _dao.getMessagesForTeam(teamId)

    }

    override suspend fun getReceivedMessages(): List<MsgSecDto> {
        AppLogger.logger.log("[SQL] getReceivedMessages")
        return _dao.getReceivedMessages()

    }

    override suspend fun getUnAckedMsg(): List<MsgSecDto> {
        AppLogger.logger.log("[SQL] getUnAckedMsg()")
        return _dao.getUnAckedMsg()

    }

    override suspend fun getUnsentMessages(): List<MsgSecDto> {
        AppLogger.logger.log("[SQL] getUnsentMessages")
        return _dao.getUnsentMessages()

    }

    override suspend fun insertMessage(dto: MsgSecDto) {
        // Only the method name is logged, so the dto's contents never reach the log.
        AppLogger.logger.log("[SQL] insertMessage")
        return _dao.insertMessage(dto)

    }

    override suspend fun markAsSent(messageId: String) {
        AppLogger.logger.log("[SQL] markAsSent($messageId)")
        return _dao.markAsSent(messageId)

    }

    override suspend fun markMultipleAsSent(messageIds: List<String>) {
        // The id list is not logged, so the log shows neither the count nor the ids in this batch.
        AppLogger.logger.log("[SQL] markMultipleAsSent")
        return _dao.markMultipleAsSent(messageIds)

    }
}
