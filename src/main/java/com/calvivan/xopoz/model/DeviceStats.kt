/*
 * Serializable record pairing a deviceSecId and dayUtc with nbPoz, nbCrash and foregroundSec
 * counts, plus app version and OS.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceStats (
    val deviceSecId: String,
    val dayUtc      : String,
    val nbPoz       : Int,
    val nbCrash     : Int,
    val foregroundSec : Int,
    val appVersion  : String,
    val os          : String
)
