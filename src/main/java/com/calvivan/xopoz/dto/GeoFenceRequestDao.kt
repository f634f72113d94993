/*
 * Sits in front of another IGeoFenceRequestDao and forwards each geofence request call to it
 * unchanged, after writing one debug line tagged [SQL]. It holds no state except the wrapped
 * delegate, so calls may come in any order. Results, nulls and exceptions from the delegate pass
 * straight back to the caller. Because the log line is written before the call, a failed query
 * still shows up in the log.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger as Log

/**
 * wraps the real DAO so every DB call gets logged
 */
class GeoFenceRequestDao(
    private val _dao: IGeoFenceRequestDao
) : IGeoFenceRequestDao {

    /**
     * Only the method name is logged here, not the request body; the same holds for the update
     * method below.
     */
    override suspend fun insertGeoFenceRequest(request: GeoFenceRequestDto) {
        Log.d("[SQL] insertGeoFenceRequest")
        _dao.insertGeoFenceRequest(request)
    }

    override suspend fun updateGeoFenceRequest(request: GeoFenceRequestDto) {
        Log.d("[SQL] updateGeoFenceRequest")
        _dao.updateGeoFenceRequest(request)
    }

    /**
     * A null result from the delegate is returned as is, and the log line shows only the id that
     * was asked for.
     */
    override suspend fun getGeoFenceRequestById(id: String): GeoFenceRequestDto? {
        Log.d("[SQL] getGeoFenceRequestById($id)")
        return _dao.getGeoFenceRequestById(id)
    }

    override suspend fun getAllGeoFenceRequests(): List<GeoFenceRequestDto> {
        Log.d("[SQL] getAllGeoFenceRequests")
        return _dao.getAllGeoFenceRequests()
    }

    override suspend fun getActiveGeoFenceRequests(): List<GeoFenceRequestDto> {
        Log.d("[SQL] getActiveGeoFenceRequests")
        return _dao.getActiveGeoFenceRequests()
    }

    override suspend fun getGeoFenceRequestsForTeam(teamId: String): List<GeoFenceRequestDto> {
        Log.d("[SQL] getGeoFenceRequestsForTeam($teamId)")
        return _dao.getGeoFenceRequestsForTeam(teamId)
    }

    override suspend fun getActiveGeoFenceRequestsForDevice(deviceId: String): List<GeoFenceRequestDto> {
        Log.d("[SQL] getActiveGeoFenceRequestsForDevice($deviceId)")
        return _dao.getActiveGeoFenceRequestsForDevice(deviceId)
    }

    override suspend fun getGeoFenceRequestsMonitoringDevice(targetDeviceId: String): List<GeoFenceRequestDto> {
        Log.d("[SQL] getGeoFenceRequestsMonitoringDevice($targetDeviceId)")
        return _dao.getGeoFenceRequestsMonitoringDevice(targetDeviceId)
    }

    override suspend fun deleteGeoFenceRequest(id: String) {
        Log.d("[SQL] deleteGeoFenceRequest($id)")
        _dao.deleteGeoFenceRequest(id)
    }

    override suspend fun deleteGeoFenceRequestsForTeam(teamId: String) {
        Log.d("[SQL] deleteGeoFenceRequestsForTeam($teamId)")
        _dao.deleteGeoFenceRequestsForTeam(teamId)
    }

    /**
     * The updatedAt value goes to the delegate but is left out of the log line, which shows only
     * the id and the flag.
     */
    override suspend fun updateGeoFenceRequestActiveStatus(id: String, isActive: Boolean, updatedAt: String) {
        Log.d("[SQL] updateGeoFenceRequestActiveStatus($id, $isActive)")
        _dao.updateGeoFenceRequestActiveStatus(id, isActive, updatedAt)
    }

    override suspend fun updateGeoFenceRequestDeniedStatus(id: String, userOptedOut: Boolean, updatedAt: String) {
        Log.d("[SQL] updateGeoFenceRequestDeniedStatus($id, $userOptedOut)")
        _dao.updateGeoFenceRequestDeniedStatus(id, userOptedOut, updatedAt)
    }

    /**
     * Only teamId is logged, not the list of active device ids. The Int that comes back is the
     * delegate's result, passed on unchanged.
     */
    override suspend fun deleteRulesForDepartedDevices(teamId: String, activeDeviceIds: List<String>): Int {
        Log.d("[SQL] deleteRulesForDepartedDevices($teamId)")
        return _dao.deleteRulesForDepartedDevices(teamId, activeDeviceIds)
    }

    override suspend fun deleteOlderThan(timestamp: String): Int {
        Log.d("[SQL] deleteOlderThan($timestamp)")
        return _dao.deleteOlderThan(timestamp)
    }

    /**
     * The count comes back unchanged from the delegate.
     */
    override suspend fun deleteAll(): Int {
        Log.d("[SQL] deleteAll()")
        return _dao.deleteAll()
    }

    override suspend fun getGeoFenceRequestCount(): Long {
        Log.d("[SQL] getGeoFenceRequestCount")
        return _dao.getGeoFenceRequestCount()
    }
}
