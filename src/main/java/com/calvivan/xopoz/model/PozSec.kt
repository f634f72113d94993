/*
 * Serializable record of coordinates, accuracy, a timestamp defaulting to DateTime.now() and
 * battery level zero.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class PozSec(
    val coordinates: CryptoCoordBlob,
    val accuracy: Float,
    @Serializable(with = DateTimeSerializer::class)
    val timestamp: DateTime = DateTime.now(),
    val batteryLevel: Byte = 0
)
