/*
 * Serializable summary of one ticket with its ids, subject, status, priority, type, category and
 * timestamps; both DateTime fields go through DateTimeSerializer.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class TicketSummary(
    val secId: String,
    val userSecId: String,
    val subject: String,
    val status: TicketStatus,
    val priority: Priority,
    val ticketType: TicketType,
    val category: String = "OTHER",
    @Serializable(with = DateTimeSerializer::class)
    val createdAt: DateTime,
    @Serializable(with = DateTimeSerializer::class)
    val updatedAt: DateTime,
)
