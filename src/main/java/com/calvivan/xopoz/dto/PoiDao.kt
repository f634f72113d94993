/*
 * Wraps another IPoiDao: each method writes a "[SQL]" log line naming the call and its key
 * arguments, then passes the same arguments to the wrapped instance and returns its result
 * unchanged. It keeps no state besides that instance, so results, threading and failures all come
 * from the wrapped implementation.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

class PoiDao(
    private val _dao: IPoiDao
) : IPoiDao {
    override suspend fun insert(dto: PoiDto): Long {
        // The log line is written before the wrapped call, so it appears even when that call then
        // throws.
        AppLogger.logger.log("[SQL] PoiDao.insert(secId=${dto.secId}, groupLocalId=${dto.groupLocalId})")
        return _dao.insert(dto)
    }

    override suspend fun insertOrReplace(dto: PoiDto): Long {
        AppLogger.logger.log("[SQL] PoiDao.insertOrReplace(secId=${dto.secId}, groupLocalId=${dto.groupLocalId})")
        return _dao.insertOrReplace(dto)
    }

    override suspend fun update(dto: PoiDto) {
        AppLogger.logger.log("[SQL] PoiDao.update(id=${dto.id}, secId=${dto.secId})")
        _dao.update(dto)
    }

    override suspend fun deleteByLocalId(localId: Long): Int {
        AppLogger.logger.log("[SQL] PoiDao.deleteByLocalId($localId)")
        return _dao.deleteByLocalId(localId)
    }

    override suspend fun getByGroupLocalId(groupLocalId: Long): List<PoiDto> {
        AppLogger.logger.log("[SQL] PoiDao.getByGroupLocalId($groupLocalId)")
        return _dao.getByGroupLocalId(groupLocalId)
    }

    override suspend fun getAll(): List<PoiDto> {
        AppLogger.logger.log("[SQL] PoiDao.getAll()")
        return _dao.getAll()
    }

    override suspend fun getByLocalId(localId: Long): PoiDto? {
        AppLogger.logger.log("[SQL] PoiDao.getByLocalId($localId)")
        return _dao.getByLocalId(localId)
    }

    override suspend fun existsInGroup(groupLocalId: Long, secId: String): Boolean {
        AppLogger.logger.log("[SQL] PoiDao.existsInGroup(groupLocalId=$groupLocalId, secId=$secId)")
        return _dao.existsInGroup(groupLocalId, secId)
    }

    override suspend fun getUnsent(): List<PoiDto> {
        AppLogger.logger.log("[SQL] PoiDao.getUnsent()")
        return _dao.getUnsent()
    }

    override suspend fun markAsSent(localId: Long) {
        AppLogger.logger.log("[SQL] PoiDao.markAsSent($localId)")
        _dao.markAsSent(localId)
    }
}
