package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * DTO для детальной информации о тикете (включает комментарии и вложения)
 */
@Serializable
data class TicketDetails(
    val secId: String,
    val userSecId: String,
    val subject: String,
    val description: String,
    val status: TicketStatus,
    val priority: Priority,
    val ticketType: TicketType,
    val category: String = "OTHER",
    val assignedAgentSecId: String? = null,
    val resolutionNotes: String? = null,
    val metadata: String? = null,
    @Serializable(with = DateTimeSerializer::class)
    val createdAt: DateTime,
    @Serializable(with = DateTimeSerializer::class)
    val updatedAt: DateTime,
    @Serializable(with = DateTimeSerializer::class)
    val resolvedAt: DateTime? = null,
    @Serializable(with = DateTimeSerializer::class)
    val closedAt: DateTime? = null,
    val comments: List<TicketCommentDto>,
    val attachments: List<TicketAttachmentDto> = emptyList()
)
