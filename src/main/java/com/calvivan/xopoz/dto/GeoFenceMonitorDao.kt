/*
 * Wraps another IGeoFenceMonitorDao and adds logging. Each override writes one "[SQL]"-tagged line
 * naming the operation and its key arguments, then forwards the same arguments to the wrapped DAO
 * and returns its result unchanged. The only state is the wrapped DAO. The log line is written
 * before the call, so it also appears when the delegated call throws.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/**
 * DAO that decorates an IGeoFenceMonitorDao,
 * adding logging before delegating calls.
 */
class GeoFenceMonitorDao(private val _dao: IGeoFenceMonitorDao) : IGeoFenceMonitorDao {

    override suspend fun deleteAll(): Int {
        // Only the log line is added here; the row count comes straight from the wrapped DAO.
        AppLogger.logger.log("[SQL] deleteAll()")
        return _dao.deleteAll()
    }

    override suspend fun deleteMonitor(geofenceId: String): Int {
        AppLogger.logger.log("[SQL] deleteMonitor($geofenceId)")
        return _dao.deleteMonitor(geofenceId)
    }

    /**
     * The return type is Unit, so this forwards the call and gives callers no count of removed
     * rows.
     */
    override suspend fun deleteMonitorsForTeam(teamSecId: String) {
        AppLogger.logger.log("[SQL] deleteMonitorsForTeam($teamSecId)")
        return _dao.deleteMonitorsForTeam(teamSecId)
    }

    override suspend fun getActiveMonitors(): List<GeoFenceMonitorDto> {
        AppLogger.logger.log("[SQL] getActiveMonitors")
        return _dao.getActiveMonitors()
    }

    override suspend fun getAllMonitors(): List<GeoFenceMonitorDto> {
        AppLogger.logger.log("[SQL] getAllMonitors")
        return _dao.getAllMonitors()
    }

    override suspend fun getMonitorById(geofenceId: String): GeoFenceMonitorDto? {
        AppLogger.logger.log("[SQL] getMonitorById($geofenceId)")
        return _dao.getMonitorById(geofenceId)
    }

    override suspend fun getMonitorCount(): Long {
        AppLogger.logger.log("[SQL] getMonitorCount")
        return _dao.getMonitorCount()
    }

    override suspend fun insertMonitor(dto: GeoFenceMonitorDto) {
        // Only the geofenceId is logged, not the whole row, so coordinates stay out of the log.
        AppLogger.logger.log("[SQL] insertMonitor(${dto.geofenceId})")
        return _dao.insertMonitor(dto)
    }

    override suspend fun updateMonitorActiveStatus(
        geofenceId: String,
        isActive: Boolean,
    ): Int {
        AppLogger.logger.log("[SQL] updateMonitorActiveStatus($geofenceId, $isActive)")
        return _dao.updateMonitorActiveStatus(geofenceId, isActive)
    }
}
