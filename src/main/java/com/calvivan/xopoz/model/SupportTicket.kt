package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * Data class representing a support ticket.
 */
@Serializable
data class SupportTicket(
    val subject: String,
    val description: String,
    val ticketType: TicketType,
    val category: String = "OTHER",
    val priority: Priority = Priority.NORMAL,
    val metadata: String? = null
)
