/*
 * Declares suspend operations on team devices addressed by String secIds: insert, update and
 * upsert of a TeamDeviceDto, per-team and global reads, deletes that return counts, a Long row
 * count and a DevicePositionJoin read.
 */
package com.calvivan.xopoz.dto

interface ITeamDeviceDao {
    suspend fun insertDeviceIfNotExists(device: TeamDeviceDto)

    suspend fun updateDevice(device: TeamDeviceDto)

    suspend fun upsertDevice(device: TeamDeviceDto)

    suspend fun getDevices(teamSecId: String): List<TeamDeviceDto>

    suspend fun getAllDevices(): List<TeamDeviceDto>

    suspend fun getDeviceBySecId(deviceSecId: String): List<TeamDeviceDto>

    suspend fun deleteDeviceBySecId(deviceSecId: String): Int

    suspend fun keepDevices(teamSecId: String, deviceSecIds: List<String>): Int

    suspend fun deleteDevices(teamSecId: String)

    suspend fun getDeviceCount(): Long

    suspend fun getDevicesWithPositionsSinceRaw(lastPointSecId: String): List<DevicePositionJoin>
}
