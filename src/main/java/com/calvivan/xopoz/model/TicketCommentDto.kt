package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * Only commentId may be missing when decoding; with default Json settings, authorSecId must still
 * appear, even as null.
 */
@Serializable
data class TicketCommentDto(
    val commentId :String = "",         // Id komentarza
    val ticketSecId : String,           // Id biletu
    val authorSecId : String?,          // Autor Id 
    val content : String,               // treść komentarza
    val origin : CommentOrigin,         // Źródło komentarza
    val isInternal : Boolean,           // Flaga: czy wewnętrzny
    @Serializable(with = DateTimeSerializer::class)
    val createdAt : DateTime            // Data utworzenia
)
