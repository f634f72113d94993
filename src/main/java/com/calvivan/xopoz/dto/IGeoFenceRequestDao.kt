package com.calvivan.xopoz.dto

/**
 * Room access to stored geofence requests. Every parameter is non-null, including ids and the
 * list in deleteRulesForDepartedDevices.
 */
interface IGeoFenceRequestDao {

    suspend fun insertGeoFenceRequest(request: GeoFenceRequestDto)

    suspend fun getAllGeoFenceRequests(): List<GeoFenceRequestDto>

    suspend fun getGeoFenceRequestById(id: String): GeoFenceRequestDto?

    suspend fun getGeoFenceRequestsMonitoringDevice(targetDeviceId: String): List<GeoFenceRequestDto>

    suspend fun getGeoFenceRequestsForTeam(teamId: String): List<GeoFenceRequestDto>

    suspend fun deleteRulesForDepartedDevices(teamId: String, activeDeviceIds: List<String>): Int

    suspend fun deleteGeoFenceRequest(id: String)

    suspend fun updateGeoFenceRequestActiveStatus(id: String, isActive: Boolean, updatedAt: String)

    suspend fun updateGeoFenceRequestDeniedStatus(id: String, userOptedOut: Boolean, updatedAt: String)

    suspend fun getActiveGeoFenceRequestsForDevice(deviceId: String): List<GeoFenceRequestDto>

    suspend fun deleteAll(): Int

    suspend fun getActiveGeoFenceRequests(): List<GeoFenceRequestDto>

    suspend fun updateGeoFenceRequest(request: GeoFenceRequestDto)

    suspend fun getGeoFenceRequestCount(): Long

    suspend fun deleteGeoFenceRequestsForTeam(teamId: String)

    /**
     * The threshold is passed as a string, so it must use the same format as the stored timestamps
     * it is compared against.
     */
    suspend fun deleteOlderThan(timestamp: String): Int
}
