/*
 * Holds a team's identifier, name, color, creation time and member devices.
 */
package com.calvivan.xopoz.model

data class Team(
    val secId: String,
    val name: String,
    val color: Int = 0,
    val createdAt: DateTime = DateTime.now(),
    val devices: List<TeamDeviceSec> = emptyList()
)
