package com.calvivan.xopoz.dto

interface ITrackPointDao {
    /** The track's points in seq order. */
    suspend fun getByTrackOrdered(trackId: Int): List<TrackPointDto>

    suspend fun insertAll(list: List<TrackPointDto>)

    suspend fun deleteByTrack(trackId: Int)
}
