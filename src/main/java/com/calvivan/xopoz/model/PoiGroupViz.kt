/*
 * Serializable visibility flag for one group, keyed by its secId, visible by default.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class PoiGroupViz(
    val groupSecId: String,
    val isVisible: Boolean = true
)
