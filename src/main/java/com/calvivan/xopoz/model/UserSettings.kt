/*
 * Holds per-user, per-device settings whose defaults give a standard map style, no
 * location-sharing consent, and history saved for 30 days.
 */
package com.calvivan.xopoz.model

/**
 * The refresh period is in minutes (default 1) and the trail duration is in hours (default 12).
 */
data class UserSettings(
    val userId: String,
    val deviceId: String,
    val mapStyle: MapStyle = MapStyle.STANDARD,
    val consentToLocationSharing: Boolean = false,
    val saveLocationHistory: Boolean = true,
    val dataRetentionDays: Int = 30,
    val RefreshPeriod_minutes: Int = 1,
    val TrailDuration_hours: Int = 12
)
