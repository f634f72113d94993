/*
 * Serializable ticket-update payload; each field defaults to null, so any JSON key left out
 * decodes as null.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTicketRequest(
    val subject: String? = null,
    val description: String? = null,
    val ticketType: TicketType? = null,
    val category: String? = null
)
