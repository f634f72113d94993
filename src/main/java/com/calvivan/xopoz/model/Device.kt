/*
 * Serializable device record with identity, display fields, a PozCore list and two timestamps
 * encoded through DateTimeSerializer.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * When pozCores or updatedAt are left out, including in decoded input, their defaults apply, so
 * updatedAt takes the current time.
 */
@Serializable
data class Device(
    val hardwareId: String,
    val secId: String?,
    val manufacturer: String,
    val model: String,
    val displayName: String,
    val ticker: String,
    val color: Int,
    val pozCores: List<PozCore> = emptyList(),
    @Serializable(DateTimeSerializer::class)
    val lastActive: DateTime,
    @Serializable(DateTimeSerializer::class)
    val updatedAt: DateTime = DateTime.now()
)
