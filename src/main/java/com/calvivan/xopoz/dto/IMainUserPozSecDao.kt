package com.calvivan.xopoz.dto

/**
 * Every call is scoped by a localId. Timestamps travel as Strings, so range and ordering bounds
 * follow whatever text format callers store, and mismatched formats will compare unexpectedly.
 */
interface IMainUserPozSecDao {
    suspend fun insertPosition(position: MainUserPozSecDto)
    suspend fun getLatestPosition(localId: Long): MainUserPozSecDto?
    suspend fun getPositionsFromTimestamp(localId: Long, sinceTimestamp: String): List<MainUserPozSecDto>
    suspend fun getUnpushedPositions(localId: Long): List<MainUserPozSecDto>
    suspend fun markAsPushed(localId: Long, timestamp: String)
    suspend fun deleteOlderThan(localId: Long, olderThanTimestamp: String): Int
    suspend fun deleteAllForDevice(localId: Long): Int
    suspend fun getPositionCount(localId: Long): Int

    suspend fun getAllPositions(localId: Long): List<MainUserPozSecDto>

    suspend fun deleteByTimestamp(localId: Long, timestamp: String): Int

    /** Positions with startTimestamp < timestamp <= endTimestamp. */
    suspend fun getPositionsBetween(localId: Long, startTimestamp: String, endTimestamp: String): List<MainUserPozSecDto>

    suspend fun markMultipleAsPushed(localId: Long, timestamps: List<String>)

    suspend fun deleteByTimestamps(localId: Long, timestamps: List<String>): Int

    /** Overwrites the xordb64 of every row of the device with the given base64 text. */
    suspend fun overwriteAllWithFakeData(localId: Long, fakeBase64: String): Int
}
