package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class License(
    val licenseKey: String,
    val licenseType: String,
    @Serializable(with = DateTimeSerializer::class)
    val issuedAt: DateTime,
    @Serializable(with = DateTimeSerializer::class)
    val expirationDate: DateTime,
    val maxDevices: Int, // -1 means unlimited
    val isActive: Boolean,
    val billingType: String,
    @Serializable(with = DateTimeSerializer::class)
    val purchaseDate: DateTime?,
    val autoRenew: Boolean
) {
    /**
     * Check if this is a demo license
     */
    fun isDemoLicense(): Boolean {
        // The match is case-sensitive, so a type containing only "demo" or "DEMO" is not a demo
        // license.
        return licenseType.contains("Demo", ignoreCase = false)
    }

    /**
     * Check if this license is expired
     */
    fun isExpired(): Boolean {
        return try {
            val now = DateTime.now()
            now.isAfter(expirationDate)
        } catch (e: Exception) {
            true // On failure, treat as expired
        }
    }

    /**
     * Check if devices can be added under this license
     */
    fun allowsDeviceAddition(currentDeviceCount: Int): Boolean {
        // With maxDevices 3, counts 0 to 2 allow another device and 3 does not.
        return maxDevices == -1 || currentDeviceCount < maxDevices
    }

    /**
     * Get display status for UI
     */
    fun getDisplayStatus(): String {
        // Suspension is checked first, so a license that is both inactive and expired shows
        // "Suspended".
        return when {
            !isActive -> "Suspended"
            isExpired() -> "Expired"
            else -> "Active"
        }
    }

    /** getDisplayStatus() under the property name the login screen reads. */
    @get:JvmName("displayStatusText")
    val displayStatus: String get() = getDisplayStatus()

    /**
     * Check if license is usable
     */
    fun isUsable(): Boolean {
        return isActive && !isExpired()
    }
}
