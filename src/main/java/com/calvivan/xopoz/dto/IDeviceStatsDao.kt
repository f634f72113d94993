package com.calvivan.xopoz.dto

/**
 * Counter updates change only a row that already exists for dayUtc. Call upsert for that day
 * first, or the increments are dropped.
 */
interface IDeviceStatsDao {
    suspend fun upsert(dto: DeviceStatsDto)

    suspend fun getByDay(dayUtc: String): DeviceStatsDto?

    suspend fun incrementNbPoz(dayUtc: String, updatedAt: String)

    suspend fun incrementNbCrash(dayUtc: String, updatedAt: String)

    suspend fun addForegroundSec(dayUtc: String, sec: Int, updatedAt: String)

    suspend fun markAsSent(dayUtc: String, updatedAt: String)

    suspend fun getUnsentBefore(dayUtc: String): List<DeviceStatsDto>
}
