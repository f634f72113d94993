/*
 * Serializable request to move one POI, by secId, into another group.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class PoiMoveRequest(
    val poiSecId: String,
    val toGroupSecId: String,
)
