/*
 * Serializable named group that embeds its Poi list, so encoding a group encodes each point
 * alongside it.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * Unless set, a new group is private, has no team and is red.
 */
@Serializable
data class PoiGroup(
    val secId: String,
    val ownerSecId: String = "",
    val name: String,
    val points: List<Poi> = emptyList(),
    @Serializable(with = DateTimeSerializer::class)
    val updatedAt: DateTime = DateTime.now(),

    val isPrivate: Boolean = true,
    val teamSecId: String? = null,
    val htmlColor: String = "#FF0000", // bright red
)
