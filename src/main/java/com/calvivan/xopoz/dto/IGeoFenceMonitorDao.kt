/*
 * Declares suspending access to stored geofence monitors keyed by geofenceId: lookups, inserts,
 * per-team and full deletes, a count and an active-flag update.
 */
package com.calvivan.xopoz.dto

interface IGeoFenceMonitorDao {
    suspend fun getActiveMonitors(): List<GeoFenceMonitorDto>

    suspend fun getMonitorById(geofenceId: String): GeoFenceMonitorDto?

    suspend fun getAllMonitors(): List<GeoFenceMonitorDto>

    suspend fun insertMonitor(dto: GeoFenceMonitorDto)

    suspend fun deleteMonitor(geofenceId: String): Int

    suspend fun deleteMonitorsForTeam(teamSecId: String)

    suspend fun getMonitorCount(): Long

    suspend fun updateMonitorActiveStatus(geofenceId: String, isActive: Boolean): Int

    suspend fun deleteAll(): Int
}
