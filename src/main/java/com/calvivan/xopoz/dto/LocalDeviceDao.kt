/*
 * Wraps another ILocalDeviceDao and forwards each call unchanged after logging an [SQL] line with
 * the method name and its key argument. It can stand in anywhere the interface is expected.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/**
 * Each method logs before it calls _dao, so the line is written even if the query then throws.
 */
class LocalDeviceDao(private val _dao: ILocalDeviceDao): ILocalDeviceDao {
    override suspend fun activateByDeviceSecId(deviceSecId: String) {
        AppLogger.logger.log("[SQL] localDevices.activateByDeviceSecId($deviceSecId)")
        _dao.activateByDeviceSecId(deviceSecId)
    }

    override suspend fun deactivateAll() {
        AppLogger.logger.log("[SQL] localDevices.deactivateAll")
        _dao.deactivateAll()
    }

    override suspend fun deleteByDeviceSecId(deviceSecId: String) {
        AppLogger.logger.log("[SQL] localDevices.deleteByDeviceSecId($deviceSecId)")
        _dao.deleteByDeviceSecId(deviceSecId)
    }

    override suspend fun findByDeviceSecId(deviceSecId: String): LocalDeviceDto? {
        AppLogger.logger.log("[SQL] localDevices.findByDeviceSecId($deviceSecId)")
        return _dao.findByDeviceSecId(deviceSecId)
    }

    override suspend fun getActiveDeviceSecId(): String? {
        AppLogger.logger.log("[SQL] localDevices.getActiveDeviceSecId")
        return _dao.getActiveDeviceSecId()
    }

    override suspend fun getActiveId(): Long? {
        AppLogger.logger.log("[SQL] localDevices.getActiveId")
        return _dao.getActiveId()
    }

    /**
     * Logs only deviceSecId and isActive; id is usually 0, which Room replaces with a generated
     * value.
     */
    override suspend fun insert(dto: LocalDeviceDto): Long {
        AppLogger.logger.log("[SQL] localDevices.insert(deviceSecId=${dto.deviceSecId}, isActive=${dto.isActive})")
        return _dao.insert(dto)
    }

    /**
     * Runs the same update as deactivateAll but is logged under its own name.
     */
    override suspend fun logoutAll() {
        AppLogger.logger.log("[SQL] localDevices.logoutAll")
        _dao.logoutAll()
    }

    /**
     * Calls the wrapped dao's setActive, so its transaction covers both updates, and the inner
     * deactivateAll and activate calls are not logged here.
     */
    override suspend fun setActive(deviceSecId: String) {
        AppLogger.logger.log("[SQL] localDevices.setActive($deviceSecId)")
        _dao.setActive(deviceSecId)
    }
}
