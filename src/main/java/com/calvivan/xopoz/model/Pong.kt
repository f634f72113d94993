/*
 * Serializable server reply carrying a success flag, server time and messages.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

/**
 * errorMessage has a default, so decoding succeeds when that field is absent.
 */
@Serializable
data class Pong (
    val success: Boolean,
    val serverTime: Long,
    val messages: List<MsgSec>,
     val errorMessage: String = ""
)
