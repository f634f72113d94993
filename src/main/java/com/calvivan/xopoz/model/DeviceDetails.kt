/*
 * Holds the same identity and display fields as Device but no PozCore list or timestamps; secId
 * may be null.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceDetails(
    val hardwareId: String,
    val secId: String?,
    val manufacturer: String,
    val model: String,
    val displayName: String,
    val ticker: String,
    val color: Int
)
