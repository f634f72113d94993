package com.calvivan.xopoz.model

import android.annotation.SuppressLint
import java.util.Base64
import kotlinx.serialization.Serializable

/**
 * Versioned container for encrypted data with
 * base64 serialization for network and storage.
 */
@Serializable
@SuppressLint("UnsafeOptInUsageError")
data class CryptoCoordBlob(
    val dataBase64: String,
    val version: Byte = 1
) {

    /**
     * Takes raw bytes and stores them in the standard Base64 alphabet (not URL-safe); getData
     * reverses it.
     */
    constructor(data: ByteArray, version: Byte = 1): this(
        dataBase64 = Base64.getEncoder().encodeToString(data),
        version = version
    )

    fun getData(): ByteArray {
        return Base64.getDecoder().decode(this.dataBase64)
    }

    fun toBase64(): String {
        return dataBase64
    }

    companion object {
        /**
         * Create blob from base64 string
         *
         * @param base64 Base64 encoded encrypted data
         * @param version Data format version
         * @return CryptoCoordBlob instance
         */
        fun fromBase64(base64: String, version: Byte = 1): CryptoCoordBlob {
            // Decodes first, so malformed input throws IllegalArgumentException here. The bytes
            // are then re-encoded by the secondary constructor.
            return CryptoCoordBlob(Base64.getDecoder().decode(base64), version)
        }
    }
}
