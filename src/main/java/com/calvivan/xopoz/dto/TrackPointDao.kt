/*
 * Wraps another ITrackPointDao, logging each call at debug level under an [SQL] tag before
 * delegating and returning the delegate's result unchanged.
 */
package com.calvivan.xopoz.dto

import app.logging.AppLogger

class TrackPointDao(private val _dao: ITrackPointDao) : ITrackPointDao {
    override suspend fun getByTrackOrdered(trackId: Int): List<TrackPointDto> {
        AppLogger.logger.debug("[SQL] TrackPointDao.getByTrackOrdered($trackId)")
        return _dao.getByTrackOrdered(trackId)
    }

    override suspend fun insertAll(list: List<TrackPointDto>) {
        // Only the list size is logged, so large batches don't write every point into the log.
        AppLogger.logger.debug("[SQL] TrackPointDao.insertAll(count=${list.size})")
        _dao.insertAll(list)
    }

    override suspend fun deleteByTrack(trackId: Int) {
        AppLogger.logger.debug("[SQL] TrackPointDao.deleteByTrack($trackId)")
        _dao.deleteByTrack(trackId)
    }
}
