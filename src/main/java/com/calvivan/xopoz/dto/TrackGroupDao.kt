/*
 * Decorates another ITrackGroupDao: each method writes one debug log line tagged [SQL] with its
 * arguments, then forwards the call unchanged and returns the delegate's result, so behavior
 * matches the wrapped DAO apart from logging.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/**
 * _dao is the delegate; wrapping another TrackGroupDao here would log each call twice.
 */
class TrackGroupDao(private val _dao: ITrackGroupDao) : ITrackGroupDao {
    override suspend fun getAll(): List<TrackGroupDto> {
        AppLogger.logger.debug("[SQL] TrackGroupDao.getAll()")
        return _dao.getAll()
    }

    override suspend fun insert(dto: TrackGroupDto): Long {
        AppLogger.logger.debug("[SQL] TrackGroupDao.insert(name=${dto.name})")
        return _dao.insert(dto)
    }

    override suspend fun getById(id: Int): TrackGroupDto? {
        AppLogger.logger.debug("[SQL] TrackGroupDao.getById($id)")
        return _dao.getById(id)
    }

    override suspend fun delete(id: Int) {
        AppLogger.logger.debug("[SQL] TrackGroupDao.delete($id)")
        _dao.delete(id)
    }

    override suspend fun updateName(id: Int, name: String) {
        AppLogger.logger.debug("[SQL] TrackGroupDao.updateName(id=$id, name=$name)")
        _dao.updateName(id, name)
    }
}
