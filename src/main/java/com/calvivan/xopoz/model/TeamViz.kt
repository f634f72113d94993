/*
 * Serializable per-team entry whose visibility defaults to true and whose MemberViz list defaults
 * to empty.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class TeamViz(
    val teamId: String,
    val isVisible: Boolean = true,
    val members: List<MemberViz> = listOf(),
)
