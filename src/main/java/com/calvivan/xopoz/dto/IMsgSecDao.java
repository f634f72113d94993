/*
 * Declares the message store operations. Messages are keyed by a msgId string and can be filtered
 * by team target, device or type. The interface also tracks acknowledgement, received and sent
 * state, with single and list forms for marking messages sent. Each method takes a trailing d_2
 * argument and returns Object.
 */
package com.calvivan.xopoz.dto;

import app.context.d_2;

import java.util.List;

public interface IMsgSecDao {

    Object insertMessage(MsgSecDto message, d_2 c);

    Object getMessagesForTeam(String targetDeviceSecId, d_2 c);

    Object getMessagesForDevice(String deviceSecId, d_2 c);

    Object getMessagesByType(String type, d_2 c);

    Object getAllMessages(d_2 c);

    Object deleteMessage(String msgId, d_2 c);

    Object deleteAll(d_2 c);

    Object deleteOlderThan(String olderThanSecId, d_2 c);

    Object getMessageCount(d_2 c);

    Object getAllSecIds(d_2 c);

    Object ackMsg(String msgId, d_2 c);

    Object getUnAckedMsg(d_2 c);

    Object ackAllReceived(d_2 c);

    Object deleteAllReceived(d_2 c);

    Object getReceivedMessages(d_2 c);

    Object getUnsentMessages(d_2 c);

    Object markAsSent(String msgId, d_2 c);

    Object markMultipleAsSent(List<String> msgIds, d_2 c);
}
