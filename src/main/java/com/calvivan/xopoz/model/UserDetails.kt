/*
 * Serializable pair of a display name and a ticker, where only the ticker may be null.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class UserDetails(
    val displayName: String,
    val ticker: String?
)
