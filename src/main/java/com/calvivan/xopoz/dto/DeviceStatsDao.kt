/*
 * Wraps another IDeviceStatsDao and forwards every call to it unchanged, writing one "[SQL]" log
 * line first. Because the log line comes before the delegated call, a call is logged even when the
 * delegate then throws. Callers can use this class wherever an IDeviceStatsDao is expected, since
 * it implements the same interface.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

class DeviceStatsDao(private val _dao: IDeviceStatsDao) : IDeviceStatsDao {

    override suspend fun addForegroundSec(dayUtc: String, sec: Int, updatedAt: String) {
        // The log shows only the day and seconds; updatedAt is passed on but not logged.
        AppLogger.logger.log("[SQL] addForegroundSec($dayUtc, $sec)")
        _dao.addForegroundSec(dayUtc, sec, updatedAt)
    }

    override suspend fun getByDay(dayUtc: String): DeviceStatsDto? {
        AppLogger.logger.log("[SQL] getByDay($dayUtc)")
        return _dao.getByDay(dayUtc)
    }

    override suspend fun getUnsentBefore(dayUtc: String): List<DeviceStatsDto> {
        AppLogger.logger.log("[SQL] getUnsentBefore($dayUtc)")
        return _dao.getUnsentBefore(dayUtc)
    }

    override suspend fun incrementNbCrash(dayUtc: String, updatedAt: String) {
        AppLogger.logger.log("[SQL] incrementNbCrash($dayUtc)")
        _dao.incrementNbCrash(dayUtc, updatedAt)
    }

    override suspend fun incrementNbPoz(dayUtc: String, updatedAt: String) {
        AppLogger.logger.log("[SQL] incrementNbPoz($dayUtc)")
        _dao.incrementNbPoz(dayUtc, updatedAt)
    }

    override suspend fun markAsSent(dayUtc: String, updatedAt: String) {
        AppLogger.logger.log("[SQL] markAsSent($dayUtc)")
        _dao.markAsSent(dayUtc, updatedAt)
    }

    override suspend fun upsert(dto: DeviceStatsDto) {
        // Only the DTO's day is logged, not its counters or flags.
        AppLogger.logger.log("[SQL] upsert(device_stats ${dto.dayUtc})")
        _dao.upsert(dto)
    }
}
