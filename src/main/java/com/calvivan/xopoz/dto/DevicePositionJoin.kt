package com.calvivan.xopoz.dto

/**
 * One row of team_devices joined with one of its team_pozsec positions, in the column order of
 * ITeamDeviceDao.getDevicesWithPositionsSinceRaw.
 */
data class DevicePositionJoin(
    val deviceSecId: String,
    val teamSecId: String,
    val manufacturerName: String,
    val modelName: String,
    val displayName: String,
    val ticker: String,
    val color: Int,
    val ownerSecId: String,
    val ownerDisplayName: String,
    val ownerTicker: String,
    val lastActiveTimestamp: Long,
    val xordb64: String,
    val accuracy: Float,
    val batteryLevel: Byte?,
    val timestamp: String
)
