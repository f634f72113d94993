/*
 * Decorates an ITeamPozSecDao so that every override writes one "[SQL]" line through
 * AppLogger.logger, then passes the same arguments to the wrapped _dao and returns its result
 * unchanged. The wrapper holds no state besides the delegate, so its calls may be made in any
 * order. The log line is written before delegating, so it appears even when the delegate throws,
 * and that exception reaches the caller untouched.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/** Wraps another [ITeamPozSecDao], logging each call before delegating to it. */
class TeamPozSecDao(private val _dao: ITeamPozSecDao) : ITeamPozSecDao {

    override suspend fun deleteByTimestampsForDevice(teamSecId: String, deviceSecId: String, timestamps: List<String>): Int {
        // Only the size of timestamps is logged, not its contents, so the line stays short for
        // large batches.
        AppLogger.logger.log("[SQL] deleteByTimestampsForDevice(${teamSecId}, ${deviceSecId}, ${timestamps.size} entries)")
        return _dao.deleteByTimestampsForDevice(teamSecId, deviceSecId, timestamps)
    }

    override suspend fun deleteOlderThan(timestamp: String): Int {
        AppLogger.logger.log("[SQL] deleteOlderThan(${timestamp})")
        return _dao.deleteOlderThan(timestamp)
    }

    override suspend fun deletePositionsByDevice(deviceSecId: String): Int {
        AppLogger.logger.log("[SQL] deletePositionsByDevice(${deviceSecId})")
        return _dao.deletePositionsByDevice(deviceSecId)
    }

    override suspend fun deletePositionsByTeam(teamSecId: String) {
        AppLogger.logger.log("[SQL] deletePositionsByTeam(${teamSecId})")
        // The delegate returns Unit here, so unlike the other deletes no count reaches the caller.
        return _dao.deletePositionsByTeam(teamSecId)
    }

    override suspend fun getLatestTimestamp(): String? {
        AppLogger.logger.log("[SQL] getLatestTimestamp")
        return _dao.getLatestTimestamp()
    }

    override suspend fun getPositionCount(): Long {
        AppLogger.logger.log("[SQL] getPositionCount")
        return _dao.getPositionCount()
    }

    override suspend fun getPositionsByDevice(deviceSecId: String): List<TeamPozSecDto> {
        AppLogger.logger.log("[SQL] getPositionsByDevice(${deviceSecId})")
        return _dao.getPositionsByDevice(deviceSecId)
    }

    override suspend fun getPositionsSince(timestamp: String): List<TeamPozSecDto> {
        AppLogger.logger.log("[SQL] getPositionsSince(${timestamp})")
        return _dao.getPositionsSince(timestamp)
    }

    override suspend fun insertPosition(dto: TeamPozSecDto) {
        // The dto itself is not written to the log; only the call name appears.
        AppLogger.logger.log("[SQL] insertPosition")
        return _dao.insertPosition(dto)
    }

    override suspend fun insertPositions(positions: List<TeamPozSecDto>) {
        // No size is logged here, unlike keepPositionsByTeam, so the line does not show how many
        // rows were passed.
        AppLogger.logger.log("[SQL] insertPositions")
        return _dao.insertPositions(positions)
    }

    override suspend fun keepPositionsByTeam(teamSecId: String, keep: List<String>): Int {
        // keep is logged by its count only, not by its entries.
        AppLogger.logger.log("[SQL] keepPositionsByTeam(${teamSecId}, keep=${keep.size})")
        return _dao.keepPositionsByTeam(teamSecId, keep)
    }

}
