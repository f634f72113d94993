/*
 * Every IMainUserPozSecDao call passes through here first: the method writes its log line, then
 * hands the same arguments to the wrapped _dao and returns its result unchanged, so callers see
 * the wrapped DAO's behaviour exactly. The only state is _dao itself. Any order the calls need
 * comes from the wrapped DAO and its callers, not from this class.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

/**
 * Logging wrapper: each method writes one [SQL] line, then forwards to _dao with the same
 * arguments and result. Position contents are never logged.
 */
class MainUserPozSecDao(private val _dao: IMainUserPozSecDao) : IMainUserPozSecDao {
    override suspend fun insertPosition(position: MainUserPozSecDto) {
        // The log line names the position by localDeviceId and timestamp, the same pair that
        // markAsPushed and deleteByTimestamp take.
        AppLogger.logger.log("[SQL] mainUserPozSec.insertPosition(${position.localDeviceId}, ${position.timestamp})")
        // The log line comes before the call. When _dao throws, the line is still there with no
        // record of the failure, and the exception reaches the caller untouched.
        _dao.insertPosition(position)
    }

    override suspend fun getLatestPosition(localId: Long): MainUserPozSecDto? {
        AppLogger.logger.log("[SQL] mainUserPozSec.getLatestPosition($localId)")
        return _dao.getLatestPosition(localId)
    }

    override suspend fun getPositionsFromTimestamp(localId: Long, sinceTimestamp: String): List<MainUserPozSecDto> {
        AppLogger.logger.log("[SQL] mainUserPozSec.getPositionsFromTimestamp($localId, $sinceTimestamp)")
        return _dao.getPositionsFromTimestamp(localId, sinceTimestamp)
    }

    override suspend fun getUnpushedPositions(localId: Long): List<MainUserPozSecDto> {
        AppLogger.logger.log("[SQL] mainUserPozSec.getUnpushedPositions($localId)")
        return _dao.getUnpushedPositions(localId)
    }

    override suspend fun markAsPushed(localId: Long, timestamp: String) {
        AppLogger.logger.log("[SQL] mainUserPozSec.markAsPushed($localId, $timestamp)")
        _dao.markAsPushed(localId, timestamp)
    }

    /**
     * Returned row counts come straight from _dao; nothing here checks them.
     */
    override suspend fun deleteOlderThan(localId: Long, olderThanTimestamp: String): Int {
        AppLogger.logger.log("[SQL] mainUserPozSec.deleteOlderThan($localId, $olderThanTimestamp)")
        return _dao.deleteOlderThan(localId, olderThanTimestamp)
    }

    override suspend fun deleteAllForDevice(localId: Long): Int {
        AppLogger.logger.log("[SQL] mainUserPozSec.deleteAllForDevice($localId)")
        return _dao.deleteAllForDevice(localId)
    }

    override suspend fun getPositionCount(localId: Long): Int {
        AppLogger.logger.log("[SQL] mainUserPozSec.getPositionCount($localId)")
        return _dao.getPositionCount(localId)
    }

    override suspend fun getAllPositions(localId: Long): List<MainUserPozSecDto> {
        AppLogger.logger.log("[SQL] mainUserPozSec.getAllPositions($localId)")
        return _dao.getAllPositions(localId)
    }

    override suspend fun deleteByTimestamp(localId: Long, timestamp: String): Int {
        AppLogger.logger.log("[SQL] mainUserPozSec.deleteByTimestamp($localId, $timestamp)")
        return _dao.deleteByTimestamp(localId, timestamp)
    }

    override suspend fun getPositionsBetween(localId: Long, startTimestamp: String, endTimestamp: String): List<MainUserPozSecDto> {
        AppLogger.logger.log("[SQL] mainUserPozSec.getPositionsBetween($localId, $startTimestamp, $endTimestamp)")
        return _dao.getPositionsBetween(localId, startTimestamp, endTimestamp)
    }

    override suspend fun markMultipleAsPushed(localId: Long, timestamps: List<String>) {
        // For the list methods only the list size is logged, e.g. count=3 for three timestamps, so
        // the line stays one short entry however many rows are touched. An empty list still logs
        // count=0 and is still forwarded.
        AppLogger.logger.log("[SQL] mainUserPozSec.markMultipleAsPushed($localId, count=${timestamps.size})")
        _dao.markMultipleAsPushed(localId, timestamps)
    }

    override suspend fun deleteByTimestamps(localId: Long, timestamps: List<String>): Int {
        AppLogger.logger.log("[SQL] mainUserPozSec.deleteByTimestamps($localId, count=${timestamps.size})")
        return _dao.deleteByTimestamps(localId, timestamps)
    }

    override suspend fun overwriteAllWithFakeData(localId: Long, fakeBase64: String): Int {
        // fakeBase64 is forwarded but not logged; the line shows only which device's rows are
        // overwritten.
        AppLogger.logger.log("[SQL] mainUserPozSec.overwriteAllWithFakeData($localId)")
        return _dao.overwriteAllWithFakeData(localId, fakeBase64)
    }
}
