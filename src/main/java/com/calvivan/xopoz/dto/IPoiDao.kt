package com.calvivan.xopoz.dto

/**
 * POIs are keyed by a long localId. existsInGroup checks a secId only within one group.
 */
interface IPoiDao {

    suspend fun insert(dto: PoiDto): Long

    suspend fun insertOrReplace(dto: PoiDto): Long

    suspend fun update(dto: PoiDto)

    suspend fun getAll(): List<PoiDto>

    suspend fun getByGroupLocalId(groupLocalId: Long): List<PoiDto>

    suspend fun getUnsent(): List<PoiDto>

    suspend fun markAsSent(localId: Long)

    suspend fun getByLocalId(localId: Long): PoiDto?

    suspend fun existsInGroup(groupLocalId: Long, secId: String): Boolean

    suspend fun deleteByLocalId(localId: Long): Int
}
