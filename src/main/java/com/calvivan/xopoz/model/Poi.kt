/*
 * Serializable point record holding coordinates, an integer radius and updatedBy, whose updatedAt
 * falls back to DateTime.now() when construction omits it.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class Poi(
    val secId: String,
    val name: String = "",
    val description: String = "",
    val latitude: Double,
    val longitude: Double,
    val radius: Int,
    @Serializable(with = DateTimeSerializer::class)
    val updatedAt: DateTime = DateTime.now(),
    val updatedBy: String,
)
