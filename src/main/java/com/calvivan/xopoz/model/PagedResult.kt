package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * Counts are stored as given, and nothing checks that they agree with each other.
 */
@Serializable
data class PagedResult<T>(
    val items: List<T>,
    val totalCount: Int,
    val page: Int,
    val pageSize: Int,
    val totalPages: Int
) {
    /** The name the ticket list job (TicketListLoadTask) reads the items under. */
    val tickets: List<T> get() = items
}
