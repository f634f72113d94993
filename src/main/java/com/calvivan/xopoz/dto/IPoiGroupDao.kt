/*
 * Declares suspend operations on POI groups keyed by a Long localId, with lookups by an owner and
 * secId pair or by team secId. Inserts return a Long, and single-group lookups have nullable
 * results.
 */
package com.calvivan.xopoz.dto

interface IPoiGroupDao {
    suspend fun insert(dto: PoiGroupDto): Long

    suspend fun insertOrReplace(dto: PoiGroupDto): Long

    suspend fun update(dto: PoiGroupDto)

    suspend fun deleteByLocalId(localId: Long): Int

    suspend fun markAsSent(localId: Long)

    suspend fun getAll(): List<PoiGroupDto>

    suspend fun getUnsent(): List<PoiGroupDto>

    suspend fun getByLocalId(localId: Long): PoiGroupDto?

    suspend fun getByOwnerAndSecId(owner: String, secId: String): PoiGroupDto?

    suspend fun existsByOwnerAndSecId(owner: String, secId: String): Boolean

    suspend fun getByTeamSecId(teamSecId: String): List<PoiGroupDto>
}
