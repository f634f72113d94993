/*
 * Serializable pairing of an alarm message text with a PozSec value.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class AlarmParam(
    val message : String,
    val pozSec: PozSec
)
