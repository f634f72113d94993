/*
 * Room entity for one geofence monitor, keyed by geofenceId, holding its circle center, radius,
 * trigger type, active flag and owning team.
 */
package com.calvivan.xopoz.dto

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class GeoFenceMonitorDto(

    @PrimaryKey
    val geofenceId: String,

    val requesterDeviceSecId: String,

    val teamSecId: String,

    val latitude: Double,
    val longitude: Double,
    val radius: Int,

    val triggerType: String,

    val isActive: Boolean,
    val createdAt: String
)
