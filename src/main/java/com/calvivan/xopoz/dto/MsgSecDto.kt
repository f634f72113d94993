/*
 * Holds one message record with sender, optional recipient, team, type, payload, timestamp,
 * direction and delivery flags.
 */
package com.calvivan.xopoz.dto

data class MsgSecDto(
    val secId:      String,
    val secIdFrom:  String,   // mittente
    val secIdTo:    String?,
    val teamSecId:  String,
    val msgType:    String,
    val b64Payload: String,
    val timestamp:  String,
    val direction:  String,
    val isSent:     Boolean,
    val isAcked:    Boolean = false
)
