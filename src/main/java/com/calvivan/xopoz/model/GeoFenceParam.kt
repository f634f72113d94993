/*
 * Serializable geofence setup whose timestamp goes through DateTimeSerializer; when omitted, the
 * trigger defaults to ENTER_OR_LEAVE and isActive to true.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class GeoFenceParam(
    val geofenceId: String,
    val geoZone: GeoZone,
    @Serializable(with = DateTimeSerializer::class)
    val timestamp: DateTime,
    val triggerType: GeoFenceEvent = GeoFenceEvent.ENTER_OR_LEAVE,
    val isActive: Boolean = true
)
