/*
 * Carries one team device's identity, owner, display color and last activity timestamp as a
 * read-only data record.
 */
package com.calvivan.xopoz.dto

data class TeamDeviceDto(
    val teamSecId: String,
    val deviceSecId: String,
    val manufacturerName: String,
    val modelName: String,
    val displayName: String,
    val ticker: String,
    val color: Int,
    val ownerSecId: String,
    val ownerDisplayName: String,
    val ownerTicker: String,
    val lastActiveTimestamp: Long
)
