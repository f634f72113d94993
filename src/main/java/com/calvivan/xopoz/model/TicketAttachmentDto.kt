package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * Attachment metadata.
 *
 * ticketSecId     — the ticket this attachment belongs to.
 * uploadedBy      — who uploaded it.
 * The actual file content is not included; fileUrl points to it.
 */
@Serializable
data class TicketAttachmentDto(
    val attachmentSecId: String,
    val ticketSecId:     String,
    val fileName:        String,
    val fileSizeBytes:   Long,
    val mimeType:        String,
    val fileUrl:         String,
    val uploadedBy:      String,
    @Serializable(with = DateTimeSerializer::class)
    val uploadedAt:      DateTime,
)
