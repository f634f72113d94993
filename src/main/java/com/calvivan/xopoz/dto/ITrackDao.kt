/*
 * Declares suspend operations on tracks keyed by an Int id and grouped by an Int groupId,
 * including a visibility flag and a single call that updates the display settings.
 */
package com.calvivan.xopoz.dto

interface ITrackDao {
    suspend fun getAll(): List<TrackDto>

    suspend fun getById(id: Int): TrackDto?

    suspend fun insert(dto: TrackDto): Long

    suspend fun update(dto: TrackDto)

    suspend fun delete(id: Int)

    suspend fun deleteByGroup(groupId: Int)

    suspend fun getByGroup(groupId: Int): List<TrackDto>

    suspend fun getAllVisible(): List<TrackDto>

    suspend fun updateVisible(id: Int, isVisible: Boolean)

    suspend fun updateDisplaySettings(id: Int, name: String, color: Int, opacity: Byte, thickness: Float, lineStyle: String)
}
