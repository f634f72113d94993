package com.calvivan.xopoz.dto

/**
 * One encrypted position of this device (table main_user_pozsec). timestamp is the ISO text of the
 * fix; source is stored in the column provider and pushed in the column isPushed.
 */
data class MainUserPozSecDto(
    val localDeviceId: Long,
    val timestamp: String,
    val xordb64: String,
    val batteryLevel: Byte?,
    val accuracy: Float?,
    val source: String,
    val pushed: Boolean
)
