/*
 * Adds SQL-style logging to an IGeoFenceConfigDao by wrapping another implementation of the same
 * interface. Each override first writes one line through SqlLog.log, then calls the same method on
 * the wrapped DAO with unchanged arguments and returns its result as given. The wrapper keeps no
 * state of its own, so every read and write still happens in the wrapped DAO.
 */
package com.calvivan.xopoz.dto

/**
 * GeoFence konfigürasyonu DAO - her sorguyu loglayıp sarmalanan DAO'ya iletir
 */
class GeoFenceConfigDao(private val _dao: IGeoFenceConfigDao) : IGeoFenceConfigDao {
    /**
     * The log line is written before the call, so it appears even when the wrapped delete throws;
     * the Int count comes back from the wrapped DAO unchanged.
     */
    override suspend fun deleteAll(): Int {
        SqlLog.log("[SQL] deleteAll()")
        return _dao.deleteAll()
    }

    /**
     * A null id is forwarded as is, and Kotlin's string template prints it as "null" in the log
     * line.
     */
    override suspend fun deleteGeoFenceConfig(id: String?) {
        SqlLog.log("[SQL] deleteGeoFenceConfig($id)")
        return _dao.deleteGeoFenceConfig(id)
    }

    override suspend fun deleteGeoFenceConfigsForTeam(teamId: String?) {
        SqlLog.log("[SQL] deleteGeoFenceConfigsForTeam($teamId)")
        return _dao.deleteGeoFenceConfigsForTeam(teamId)
    }

    override suspend fun deleteOlderThan(timestamp: String?): Int {
        SqlLog.log("[SQL] deleteOlderThan($timestamp)")
        return _dao.deleteOlderThan(timestamp)
    }

    override suspend fun getActiveGeoFenceConfigs(): List<GeoFenceConfigDto?> {
        SqlLog.log("[SQL] getActiveGeoFenceConfigs")
        return _dao.getActiveGeoFenceConfigs()
    }

    override suspend fun getActiveGeoFenceConfigsForDevice(deviceId: String?): List<GeoFenceConfigDto?> {
        SqlLog.log("[SQL] getActiveGeoFenceConfigsForDevice($deviceId)")
        return _dao.getActiveGeoFenceConfigsForDevice(deviceId)
    }

    override suspend fun getAllGeoFenceConfigs(): List<GeoFenceConfigDto?> {
        SqlLog.log("[SQL] getAllGeoFenceConfigs")
        return _dao.getAllGeoFenceConfigs()
    }

    /**
     * A null result from the wrapped DAO is returned as null; the wrapper does not check for it.
     */
    override suspend fun getGeoFenceConfigById(id: String?): GeoFenceConfigDto? {
        SqlLog.log("[SQL] getGeoFenceConfigById($id)")
        return _dao.getGeoFenceConfigById(id)
    }

    override suspend fun getGeoFenceConfigCount(): Long {
        SqlLog.log("[SQL] getGeoFenceConfigCount")
        return _dao.getGeoFenceConfigCount()
    }

    override suspend fun getGeoFenceConfigsForPoi(poiId: String?): List<GeoFenceConfigDto?> {
        SqlLog.log("[SQL] getGeoFenceConfigsForPoi($poiId)")
        return _dao.getGeoFenceConfigsForPoi(poiId)
    }

    override suspend fun getGeoFenceConfigsForTeam(teamId: String?): List<GeoFenceConfigDto?> {
        SqlLog.log("[SQL] getGeoFenceConfigsForTeam($teamId)")
        return _dao.getGeoFenceConfigsForTeam(teamId)
    }

    override suspend fun getGeoFenceConfigsMonitoringDevice(deviceId: String?): List<GeoFenceConfigDto?> {
        SqlLog.log("[SQL] getGeoFenceConfigsMonitoringDevice($deviceId)")
        return _dao.getGeoFenceConfigsMonitoringDevice(deviceId)
    }

    /**
     * Only the method name is logged here, not the dto's fields; updateGeoFenceConfig logs the
     * same way.
     */
    override suspend fun insertGeoFenceConfig(dto: GeoFenceConfigDto?) {
        SqlLog.log("[SQL] insertGeoFenceConfig")
        return _dao.insertGeoFenceConfig(dto)
    }

    override suspend fun updateGeoFenceConfig(dto: GeoFenceConfigDto?) {
        SqlLog.log("[SQL] updateGeoFenceConfig")
        return _dao.updateGeoFenceConfig(dto)
    }

    /**
     * The log shows id and isActive but leaves out updatedAt, which is still passed to the wrapped
     * DAO.
     */
    override suspend fun updateGeoFenceConfigActiveStatus(id: String?, isActive: Boolean, updatedAt: String?) {
        SqlLog.log("[SQL] updateGeoFenceConfigActiveStatus($id, $isActive)")
        return _dao.updateGeoFenceConfigActiveStatus(id, isActive, updatedAt)
    }
}
