package com.calvivan.xopoz.dto

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "local_devices",
    indices = [
        // Enforce unique deviceSecId per row
        Index(value = ["deviceSecId"], unique = true)
    ]
)
/**
 * An id of 0 lets Room generate the key. insert returns the new row id.
 */
data class LocalDeviceDto(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val deviceSecId: String,          // non-null
    val isActive: Boolean
)
