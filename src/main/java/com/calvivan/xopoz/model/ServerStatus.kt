/*
 * Serializable server status: online flag, version and last heartbeat time, encoded by
 * DateTimeSerializer.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerStatus(
    val isOnline: Boolean,
    val version: String,
    @Serializable(with = DateTimeSerializer::class)
    val lastHeartbeat: DateTime
)
