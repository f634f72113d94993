/*
 * Serializable data class holding a login and a password.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class Credentials(
	val login: String,
	val password: String
)
