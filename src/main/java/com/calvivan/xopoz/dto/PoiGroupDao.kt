/*
 * Implements IPoiGroupDao by passing every call unchanged to the wrapped _dao, after first writing
 * one log line tagged "[SQL]". Results, nulls and exceptions from _dao come straight back to the
 * caller. The wrapper keeps no state of its own beyond the delegate. Because the log line is
 * written before delegation, a call that throws still leaves its entry in the log.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/** Logging wrapper that writes each call to the log before delegating to [_dao]. */
class PoiGroupDao(
    private val _dao: IPoiGroupDao
) : IPoiGroupDao {

    override suspend fun insert(dto: PoiGroupDto): Long {
        // Only secId and ownerSecId are logged here; the other fields of dto never reach the log.
        AppLogger.logger.log("[SQL] PoiGroupDao.insert(secId=${dto.secId}, owner=${dto.ownerSecId})")
        return _dao.insert(dto)
    }

    override suspend fun insertOrReplace(dto: PoiGroupDto): Long {
        AppLogger.logger.log("[SQL] PoiGroupDao.insertOrReplace(secId=${dto.secId}, owner=${dto.ownerSecId})")
        return _dao.insertOrReplace(dto)
    }

    override suspend fun update(dto: PoiGroupDto) {
        // Unlike the insert calls, this line logs id and secId rather than the owner.
        AppLogger.logger.log("[SQL] PoiGroupDao.update(id=${dto.id}, secId=${dto.secId})")
        _dao.update(dto)
    }

    /** Удаляет группу по id. */
    override suspend fun deleteByLocalId(localId: Long): Int {
        AppLogger.logger.log("[SQL] PoiGroupDao.deleteByLocalId($localId)")
        // The delegate's count is returned as is; a result of zero is not checked here.
        return _dao.deleteByLocalId(localId)
    }

    override suspend fun markAsSent(localId: Long) {
        AppLogger.logger.log("[SQL] PoiGroupDao.markAsSent($localId)")
        _dao.markAsSent(localId)
    }

    override suspend fun getAll(): List<PoiGroupDto> {
        AppLogger.logger.log("[SQL] PoiGroupDao.getAll()")
        return _dao.getAll()
    }

    override suspend fun getUnsent(): List<PoiGroupDto> {
        AppLogger.logger.log("[SQL] PoiGroupDao.getUnsent()")
        return _dao.getUnsent()
    }

    override suspend fun getByLocalId(localId: Long): PoiGroupDto? {
        AppLogger.logger.log("[SQL] PoiGroupDao.getByLocalId($localId)")
        return _dao.getByLocalId(localId)
    }

    override suspend fun getByOwnerAndSecId(owner: String, secId: String): PoiGroupDto? {
        // Both owner and secId are written into the log verbatim.
        AppLogger.logger.log("[SQL] PoiGroupDao.getByOwnerAndSecId(owner=$owner, secId=$secId)")
        return _dao.getByOwnerAndSecId(owner, secId)
    }

    override suspend fun existsByOwnerAndSecId(owner: String, secId: String): Boolean {
        AppLogger.logger.log("[SQL] PoiGroupDao.existsByOwnerAndSecId(owner=$owner, secId=$secId)")
        return _dao.existsByOwnerAndSecId(owner, secId)
    }

    override suspend fun getByTeamSecId(teamSecId: String): List<PoiGroupDto> {
        AppLogger.logger.log("[SQL] PoiGroupDao.getByTeamSecId($teamSecId)")
        return _dao.getByTeamSecId(teamSecId)
    }
}
