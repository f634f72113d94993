/*
 * Wraps another ITeamDeviceDao and forwards each device query or write to it after writing one
 * "[SQL]" line to AppLogger that names the call and its key arguments. Results, counts and
 * exceptions pass back unchanged, so this wrapper can stand wherever the inner DAO is expected.
 * Its only state is the wrapped instance.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/**
 * Every override logs first and then calls _dao; nothing is cached, filtered or retried here.
 */
class TeamDeviceDao (private val _dao: ITeamDeviceDao) : ITeamDeviceDao  {
    override suspend fun deleteDeviceBySecId(deviceSecId: String): Int {
        // Logging comes before the call, so a failing delete still leaves its log line but returns
        // no count.
        AppLogger.logger.log("[SQL] deleteDeviceBySecId($deviceSecId)")
        return _dao.deleteDeviceBySecId(deviceSecId)
    }

    override suspend fun deleteDevices(teamSecId: String) {
        AppLogger.logger.log("[SQL] deleteDevices($teamSecId)")
        return _dao.deleteDevices(teamSecId)
    }

    override suspend fun getAllDevices(): List<TeamDeviceDto> {
        AppLogger.logger.log("[SQL] getAllDevices")
        var result = _dao.getAllDevices()
        return result
    }

    override suspend fun getDeviceBySecId(deviceSecId: String): List<TeamDeviceDto> {
        AppLogger.logger.log("[SQL] getDeviceBySecId($deviceSecId)")
        var result =  _dao.getDeviceBySecId(deviceSecId)
        return result
    }

    override suspend fun getDeviceCount(): Long {
        AppLogger.logger.log("[SQL] getDeviceCount")
        var result =  _dao.getDeviceCount()
        return result
    }

    override suspend fun getDevices(teamSecId: String) : List<TeamDeviceDto> {
        AppLogger.logger.log("[SQL] getDevices($teamSecId)")
        var result =  _dao.getDevices(teamSecId)
        return result
    }

    override suspend fun getDevicesWithPositionsSinceRaw(lastPointSecId: String): List<DevicePositionJoin> {
        AppLogger.logger.log("[SQL] getDevicesWithPositionsSinceRaw($lastPointSecId)")
        var result =  _dao.getDevicesWithPositionsSinceRaw(lastPointSecId)
        return result
    }

    override suspend fun insertDeviceIfNotExists(device: TeamDeviceDto) {
        // With teamSecId T1, ticker ABC and deviceSecId D9, this writes "[SQL]
        // insertDeviceIfNotExists T1.ABC:D9".
        AppLogger.logger.log("[SQL] insertDeviceIfNotExists ${device.teamSecId}.${device.ticker}:${device.deviceSecId}")
        _dao.insertDeviceIfNotExists(device)
    }

    override suspend fun keepDevices(teamSecId: String, deviceSecIds: List<String>): Int {
        // Only the list size is logged, so three ids show as keep=3 and an empty list as keep=0.
        AppLogger.logger.log("[SQL] keepDevices($teamSecId, keep=${deviceSecIds.size})")
        return _dao.keepDevices(teamSecId, deviceSecIds)
    }

    override suspend fun updateDevice(device: TeamDeviceDto) {
        // Unlike upsertDevice, no device fields are logged here.
        AppLogger.logger.log("[SQL] updateDevice")
        _dao.updateDevice(device)
    }

    override suspend fun upsertDevice(device: TeamDeviceDto) {
        AppLogger.logger.log("[SQL] upsertDevice ${device.teamSecId}.${device.ticker}:${device.deviceSecId}")
        _dao.upsertDevice(device)
    }

}
