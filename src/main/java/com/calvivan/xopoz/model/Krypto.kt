package com.calvivan.xopoz.model

import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * End-to-end encryption with the device key and the team keys (16-byte AES keys): AES/GCM with a
 * random 12-byte nonce put before the ciphertext and a 128-bit tag. The format is the same on
 * every device, since team positions and messages are shared. A wrong key, altered data or a
 * malformed blob throws IllegalArgumentException.
 */
class Krypto {
    companion object {
        private const val NONCE_SIZE = 12
        private const val TAG_BITS = 128
        private val random = SecureRandom()

        /** Encrypts data with key; the result is nonce + ciphertext + tag. */
        @JvmStatic
        fun encryptMessage(data: ByteArray, key: ByteArray): ByteArray {
            try {
                val nonce = ByteArray(NONCE_SIZE).also { random.nextBytes(it) }
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, nonce))
                return nonce + cipher.doFinal(data)
            } catch (e: GeneralSecurityException) {
                throw IllegalArgumentException("Encryption failed: ${e.message}", e)
            }
        }

        /** Reverses encryptMessage; throws IllegalArgumentException on a wrong key or altered data. */
        @JvmStatic
        fun decryptMessage(data: ByteArray, key: ByteArray): ByteArray {
            require(data.size > NONCE_SIZE) { "Encrypted data too short: ${data.size} bytes" }
            try {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, data, 0, NONCE_SIZE))
                return cipher.doFinal(data, NONCE_SIZE, data.size - NONCE_SIZE)
            } catch (e: GeneralSecurityException) {
                throw IllegalArgumentException("Decryption failed (wrong key or altered data)", e)
            }
        }

        /** Encrypts the coordinates of a position; accuracy, timestamp and battery stay plain. */
        @JvmStatic
        fun encrypt(pozCore: PozCore, key: ByteArray): PozSec {
            val plain = ByteBuffer.allocate(16).putDouble(pozCore.latitude).putDouble(pozCore.longitude).array()
            return PozSec(
                coordinates = CryptoCoordBlob(encryptMessage(plain, key)),
                accuracy = pozCore.accuracy,
                timestamp = pozCore.timestamp,
                batteryLevel = pozCore.batteryLevel
            )
        }

        /** Reverses encrypt; throws IllegalArgumentException on a wrong key. */
        @JvmStatic
        fun decrypt(pozSec: PozSec, key: ByteArray): PozCore {
            val plain = ByteBuffer.wrap(decryptMessage(pozSec.coordinates.getData(), key))
            require(plain.remaining() == 16) { "Bad coordinate block" }
            return PozCore(plain.getDouble(), plain.getDouble(), pozSec.accuracy, pozSec.timestamp, pozSec.batteryLevel)
        }

        /**
         * The challenge proving knowledge of a team key: the same key always gives the same string
         * (HMAC-SHA256 of a fixed label), and the key cannot be read back from it.
         */
        @JvmStatic
        fun createTeamChallenge(teamKey: ByteArray): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(teamKey, "HmacSHA256"))
            return Base64.getEncoder().encodeToString(mac.doFinal("xopoz-team-challenge".toByteArray(Charsets.UTF_8)))
        }

        /** The ticket handed to a joining member: "<teamSecId>:<team key in Base64>". */
        @JvmStatic
        fun generateGroupTicket(teamSecId: String, teamKey: ByteArray): String {
            require(teamKey.size == 16) { "Invalid team key size: ${teamKey.size}" }
            return teamSecId + ":" + Base64.getEncoder().encodeToString(teamKey)
        }

        /** Reads a ticket back into (teamSecId, team key); null when it is not a ticket. */
        @JvmStatic
        fun parseGroupTicket(ticket: String): Pair<String, ByteArray>? {
            val separator = ticket.trim().lastIndexOf(':')
            if (separator <= 0) return null
            val key = try {
                Base64.getDecoder().decode(ticket.trim().substring(separator + 1))
            } catch (e: IllegalArgumentException) {
                return null
            }
            if (key.size != 16) return null
            return Pair(ticket.trim().substring(0, separator), key)
        }
    }
}
