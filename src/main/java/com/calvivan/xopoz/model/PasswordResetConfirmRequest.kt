/*
 * Serializable request body carrying a reset token and the new password.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class PasswordResetConfirmRequest(
    val Token: String,
    val NewPassword: String
)
