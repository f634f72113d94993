/*
 * Immutable record compared by all six fields; batteryLevel may be null.
 */
package com.calvivan.xopoz.dto

data class TeamPozSecDto(
    val teamSecId: String,
    val deviceSecId: String,
    val timestamp: String,
    val xordb64: String,
    val accuracy: Float,
    val batteryLevel: Byte?
)
