/*
 * Serializable authentication result pairing a User with access and refresh token data; the
 * snake_case property names act directly as serialized keys.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthData(
    val user: User,
    val access_token: String,
    val token_type: String,
    val expires_in: Long,
    val refresh_token: String,
    val refresh_expires_in: Long
)
