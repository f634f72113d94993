/*
 * Holds one group record: identifiers, owner, name, privacy, optional team, color, update time and
 * sent flag.
 */
package com.calvivan.xopoz.dto

/**
 * Callers must supply secId, ownerSecId, name and updatedAt, since these have no defaults.
 */
data class PoiGroupDto(
    val id: Long = 0,
    val secId: String,
    val ownerSecId: String,
    val name: String,
    val isPrivate: Boolean = true,
    val teamSecId: String? = null,
    val htmlColor: String = "#FF0000",
    val updatedAt: Long,
    val isSent: Boolean = false
)
