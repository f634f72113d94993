/*
 * Declares Room queries on local_devices, where one row is treated as active. setActive clears
 * every isActive flag and then sets the flag on the matching row, and the getActive lookups read
 * the first active row.
 */
package com.calvivan.xopoz.dto

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ILocalDeviceDao {
    /**
     * Uses Room's default abort strategy, so inserting a duplicate deviceSecId throws; otherwise
     * it returns the new row id.
     */
    @Insert
    suspend fun insert(dto: LocalDeviceDto): Long

    /**
     * Returns null when no row has this deviceSecId.
     */
    @Query("SELECT * FROM local_devices WHERE deviceSecId = :deviceSecId LIMIT 1")
    suspend fun findByDeviceSecId(deviceSecId: String): LocalDeviceDto?

    @Query("SELECT deviceSecId FROM local_devices WHERE isActive = 1 LIMIT 1")
    suspend fun getActiveDeviceSecId(): String?

    @Query("SELECT id FROM local_devices WHERE isActive = 1 LIMIT 1")
    suspend fun getActiveId(): Long?

    @Query("UPDATE local_devices SET isActive = 0")
    suspend fun deactivateAll()

    @Query("UPDATE local_devices SET isActive = 1 WHERE deviceSecId = :deviceSecId")
    suspend fun activateByDeviceSecId(deviceSecId: String)

    /**
     * Runs both updates in one transaction; if no row matches deviceSecId, every row ends up
     * inactive.
     */
    @Transaction
    suspend fun setActive(deviceSecId: String) {
        deactivateAll()
        activateByDeviceSecId(deviceSecId)
    }

    // Mark all rows as logged out
    @Query("UPDATE local_devices SET isActive = 0")
    suspend fun logoutAll()

    // Delete a specific device row by its deviceSecId
    @Query("DELETE FROM local_devices WHERE deviceSecId = :deviceSecId")
    suspend fun deleteByDeviceSecId(deviceSecId: String)
}
