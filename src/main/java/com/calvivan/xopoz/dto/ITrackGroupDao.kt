package com.calvivan.xopoz.dto

/**
 * Same call shape as the track DAO.
 */
interface ITrackGroupDao {
    suspend fun getAll(): List<TrackGroupDto>

    suspend fun getById(id: Int): TrackGroupDto?

    suspend fun insert(dto: TrackGroupDto): Long

    suspend fun updateName(id: Int, name: String)

    suspend fun delete(id: Int)
}
