/*
 * Holds a map server's credential as a key name, value and where to place it.
 */
package com.calvivan.xopoz.model

/**
 * The location defaults to URL when serialized data omits it.
 */
@kotlinx.serialization.Serializable
data class MapServerAuth(
    val keyName: String,
    val keyValue: String,
    val location: MapAuthLocation = MapAuthLocation.URL
)
