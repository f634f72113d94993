package com.calvivan.xopoz.model

/**
 * Represents a notification that can appear in the app
 */
data class XopozNotification(
    val id: String,
    val type: MsgType,
    val title: String,
    val message: String,
    val priority: NotificationPriority,
    val timestamp: Long
)
