/*
 * Serializable list of map servers plus a version number, which defaults to 1 when omitted.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class MapServerConfiguration(
    val servers: List<MapServer>,
    val version: Int = 1
)
