/*
 * Models a team member's device for kotlinx serialization, holding owner and team identifiers plus
 * a list of position records whose coordinates are encrypted. Two derived getters read that state:
 * battery level comes from the first position, and online status compares lastActive against a
 * 30-minute window. The companion factory builds an instance from plain positions by fetching the
 * team key for teamSecId from the supplied store and encrypting each position. Any failure there
 * yields the same device with an empty position list instead of throwing.
 */
package com.calvivan.xopoz.model

import android.annotation.SuppressLint
import app.location.DeviceStore
import app.location.SecureKeyStore
import kotlinx.serialization.Serializable

@Serializable
@SuppressLint("UnsafeOptInUsageError")
data class TeamDeviceSec(
    val deviceSecId: String,
    val manufacturer: String,
    val model: String,
    val displayName: String,
    val ticker: String,
    val color: Int,
    val pozSecs: List<PozSec> = emptyList(),
    @Serializable(with = DateTimeSerializer::class)
    val lastActive: DateTime,
    val ownerSecId: String,
    val ownerDisplayName: String,
    val ownerTicker: String,
    val teamSecId: String
) {

    /**
     * Reads only the first position's battery value. An empty list or a failed conversion both
     * give 0, so 0 cannot be told apart from a real empty reading. Being getter-only, it has no
     * backing field and is not serialized.
     */
    val batteryLevel: Int
        get() = try {
            pozSecs.firstOrNull()?.batteryLevel?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }

    /**
     * Online means lastActive is after now minus 30 minutes. At 12:00 the cutoff is 11:30, so a
     * device last active at 11:45 is online and one at 11:20 is not. Any exception reports
     * offline.
     */
    val isOnline: Boolean
        get() = try {
            val thirtyMinutesAgo = DateTime.now().addMinutes(-30L)
            lastActive.isAfter(thirtyMinutesAgo)
        } catch (e: Exception) {
            false
        }

    companion object {
        fun createWithEncryptedPositions(
            deviceSecId: String,
            manufacturer: String,
            model: String,
            displayName: String,
            ticker: String,
            color: Int,
            plainPositions: List<PozCore>,
            lastActive: DateTime,
            ownerSecId: String,
            ownerDisplayName: String,
            ownerTicker: String,
            teamSecId: String,
            envData: DeviceStore
        ): TeamDeviceSec {
            return try {
                // If the store is not a SecureKeyStore, this cast throws and the catch below
                // returns the device without positions.
                val teamKey = (envData) as SecureKeyStore
                val secKey = teamKey.getTeamKey(teamSecId)

                // Mapping is all-or-nothing: one position that fails to encrypt discards every
                // position. Only coordinates come from the encrypted result; timestamp, battery
                // and accuracy are copied from the plain record.
                val encryptedPositions = plainPositions.map { core ->
                    val reversedMarker = Krypto.encrypt(core, secKey)
                    PozSec(
                        coordinates = reversedMarker.coordinates,
                        timestamp = core.timestamp,
                        batteryLevel = core.batteryLevel,
                        accuracy = core.accuracy
                    )
                }

                TeamDeviceSec(
                    deviceSecId = deviceSecId,
                    manufacturer = manufacturer,
                    model = model,
                    displayName = displayName,
                    ticker = ticker,
                    color = color,
                    pozSecs = encryptedPositions,
                    lastActive = lastActive,
                    ownerSecId = ownerSecId,
                    ownerDisplayName = ownerDisplayName,
                    ownerTicker = ownerTicker,
                    teamSecId = teamSecId
                )
            } catch (e: Exception) {
                // Encryption failed: fall back to a device without positions
                TeamDeviceSec(
                    deviceSecId = deviceSecId,
                    manufacturer = manufacturer,
                    model = model,
                    displayName = displayName,
                    ticker = ticker,
                    color = color,
                    pozSecs = emptyList(),
                    lastActive = lastActive,
                    ownerSecId = ownerSecId,
                    ownerDisplayName = ownerDisplayName,
                    ownerTicker = ownerTicker,
                    teamSecId = teamSecId
                )
            }
        }
    }
}
