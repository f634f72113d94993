package com.calvivan.xopoz.dto

/**
 * Messages are identified by String ids. deleteOlderThan takes a timestamp bound, and the list
 * variants take many ids in one call.
 */
interface IMsgSecDao {

    suspend fun insertMessage(dto: MsgSecDto)

    suspend fun getMessagesForTeam(teamId: String): List<MsgSecDto>

    suspend fun getMessagesForDevice(deviceId: String): List<MsgSecDto>

    suspend fun getMessagesByType(type: String): List<MsgSecDto>

    suspend fun getAllMessages(): List<MsgSecDto>

    suspend fun deleteMessage(messageId: String)

    suspend fun deleteAll(): Int

    suspend fun deleteOlderThan(timestamp: String): Int

    suspend fun getMessageCount(): Long

    suspend fun getAllSecIds(): List<String>

    suspend fun ackMsg(messageId: String)

    suspend fun getUnAckedMsg(): List<MsgSecDto>

    suspend fun ackAllReceived(): Int

    suspend fun deleteAllReceived(): Int

    suspend fun getReceivedMessages(): List<MsgSecDto>

    suspend fun getUnsentMessages(): List<MsgSecDto>

    suspend fun markAsSent(messageId: String)

    suspend fun markMultipleAsSent(messageIds: List<String>)
}
