/*
 * Serializable wrapper whose only field is a single string value.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class StringParam(
    val value: String
)
