/*
 * Describes one team device with its owner and recorded positions; latest position, battery level
 * and online status are recomputed from pozCores and lastActive on each read, with defaults on
 * exceptions.
 */
package com.calvivan.xopoz.model

data class TeamDeviceCore(
    val deviceSecId: String,
    val manufacturer: String,
    val model: String,
    var displayName: String,
    var ticker: String,
    var color: Int,
    val pozCores: MutableList<PozCore> = mutableListOf(),
    var lastActive: DateTime,
    val ownerSecId: String,
    var ownerDisplayName: String,
    var ownerTicker: String,
    val teamSecId: String
) {
    fun getLatestPosition(): PozCore? {
        return try {
            // Empty pozCores or any failing timestamp conversion yields null.
            pozCores.maxByOrNull { it.timestamp.toTimestamp() }
        } catch (e: Exception) {
            null
        }
    }

    fun getBatteryLevel(): Int {
        return try {
            // A missing position or battery value reads as 0, the same as an empty battery.
            getLatestPosition()?.batteryLevel?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }
    }

    // Online means active within the last 30 minutes
    fun isOnline(): Boolean {
        return try {
            lastActive.isWithinLastMinutes(30L)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Joins team and device ids with a hyphen, e.g. team T1 and device D9 give T1-D9.
     */
    val memberId: String get() = "$teamSecId-$deviceSecId"

    /** The functions above as the properties Kotlin callers read (their JVM getters keep other names). */
    val latestPosition: PozCore? @JvmName("latestPosition") get() = getLatestPosition()
    val batteryLevel: Int @JvmName("batteryLevel") get() = getBatteryLevel()
    val isOnline: Boolean @JvmName("online") get() = isOnline()
}
