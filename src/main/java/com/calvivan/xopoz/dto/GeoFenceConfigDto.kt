/*
 * Holds one geofence configuration as plain string fields plus an active flag, tagged with its
 * team's teamSecId and its creation and update times.
 */
package com.calvivan.xopoz.dto

data class GeoFenceConfigDto(
    val id: String,
    val monitoredDeviceIds: String,
    val poiIds: String,
    val triggerType: String,
    val targetDeviceId: String,
    val teamSecId: String,
    val isActive: Boolean,
    val createdAt: String,
    val updatedAt: String
)
