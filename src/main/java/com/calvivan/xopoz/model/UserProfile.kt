/*
 * Serializable user profile; lastUpdated defaults to DateTime.nowIsoUtc() at construction, and
 * syncedToServer starts false.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class UserProfile(
    val userSecId: String,
    val displayName: String,
    val ticker: String,
    val lastUpdated: String = DateTime.nowIsoUtc(),
    val syncedToServer: Boolean = false
)
