package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * History entry for an action performed on a ticket.
 *
 * ticketSecId  — the ticket this action relates to.
 * performedBy  — who performed the action.
 */
@Serializable
data class TicketActionDto(
    val historySecId: String,
    val ticketSecId:  String,
    val action:       TicketAction,
    val performedBy:  String,
    val description:  String,
    val oldValue:     String? = null,
    val newValue:     String? = null,
    @Serializable(with = DateTimeSerializer::class)
    val timestamp:    DateTime,
)
