/*
 * Serializable team record holding id, name, admin flag and a color that defaults to zero.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class TeamInfo(
    val secId: String,
    val teamName: String,
    val isAdmin: Boolean,
    val color: Int = 0
)
