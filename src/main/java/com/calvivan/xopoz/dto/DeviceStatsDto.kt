/*
 * One day's device counters and send flag; counters start at zero, isSent at false.
 */
package com.calvivan.xopoz.dto

data class DeviceStatsDto(
    val dayUtc: String,

    val nbPoz: Int = 0,
    val nbCrash: Int = 0,
    val foregroundSec: Int = 0,

    val appVersion: String,
    val os: String,

    val isSent: Boolean = false,
    val updatedAt: String
)
