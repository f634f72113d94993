/*
 * Holds a latitude, longitude and integer radius with trigger, device, team and flag fields; only
 * monitoredDeviceId may be null, and both timestamps are strings.
 */
package com.calvivan.xopoz.dto

data class GeoFenceRequestDto (
    val geofenceId: String,
    val monitoredDeviceId: String?,
    val latitude: Double,
    val longitude: Double,
    val radius: Int,
    val triggerType: String,
    val targetDeviceId: String,
    val teamSecId: String,
    val isActive: Boolean,
    val isDenied: Boolean,
    val createdAt: String,
    val updatedAt: String,
)
