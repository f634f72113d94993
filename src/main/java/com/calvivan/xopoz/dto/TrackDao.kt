/*
 * Wraps another ITrackDao so that each track query or update first writes a "[SQL]"-tagged line to
 * the shared AppLogger, then forwards the same arguments to the wrapped instance and returns its
 * result unchanged. The class keeps no state besides the wrapped reference.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/**
* Декоратор над ITrackDao.
* Для каждого метода сначала логирует имя и параметры, затем вызывает реальную реализацию.
*/

class TrackDao(private val _dao: ITrackDao) : ITrackDao {

    override suspend fun delete(id: Int) {
        // The log line is written before delegating, so it appears even if the wrapped call then
        // throws.
        AppLogger.logger.log("[SQL] TrackDao.delete($id)")
        _dao.delete(id)
    }

    override suspend fun deleteByGroup(groupId: Int) {
        AppLogger.logger.log("[SQL] TrackDao.deleteByGroup($groupId)")
        _dao.deleteByGroup(groupId)
    }

    override suspend fun getAll(): List<TrackDto> {
        AppLogger.logger.log("[SQL] TrackDao.getAll()")
        return _dao.getAll()
    }

    override suspend fun getAllVisible(): List<TrackDto> {
        AppLogger.logger.log("[SQL] TrackDao.getAllVisible()")
        return _dao.getAllVisible()
    }

    override suspend fun getByGroup(groupId: Int): List<TrackDto> {
        AppLogger.logger.log("[SQL] TrackDao.getByGroup($groupId)")
        return _dao.getByGroup(groupId)
    }

    override suspend fun getById(id: Int): TrackDto? {
        AppLogger.logger.log("[SQL] TrackDao.getById($id)")
        return _dao.getById(id)
    }

    override suspend fun insert(dto: TrackDto): Long {
        // Only the name is logged, not the whole dto; the returned Long comes straight from the
        // wrapped insert.
        AppLogger.logger.log("[SQL] TrackDao.insert(name=${dto.name})")
        return _dao.insert(dto)
    }

    override suspend fun update(dto: TrackDto) {
        AppLogger.logger.log("[SQL] TrackDao.update(id=${dto.id}, name=${dto.name})")
        _dao.update(dto)
    }

    override suspend fun updateDisplaySettings(id: Int, name: String, color: Int, opacity: Byte, thickness: Float, lineStyle: String) {
        // Color, opacity, thickness and lineStyle are forwarded but not logged.
        AppLogger.logger.log("[SQL] TrackDao.updateDisplaySettings(id=$id, name=$name)")
        _dao.updateDisplaySettings(id, name, color, opacity, thickness, lineStyle)
    }

    override suspend fun updateVisible(id: Int, isVisible: Boolean) {
        AppLogger.logger.log("[SQL] TrackDao.updateVisible(id=$id, isVisible=$isVisible)")
        _dao.updateVisible(id, isVisible)
    }
}
