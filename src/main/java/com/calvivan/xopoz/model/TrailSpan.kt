/*
 * Holds a duration as days plus hours, converts it to and from a total hour count, and renders a
 * readable label.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class TrailSpan(
    val nbDays: Int = 0,
    val nbHours: Int = 12,
) {

    fun toTotalHours(): Int = nbDays * 24 + nbHours

    val displayString: String
        get() = when {
            nbDays == 0 -> "$nbHours hours"
            nbHours == 0 -> "$nbDays days"
            else -> "$nbDays days and $nbHours hours"
        }

    companion object {
        fun fromTotalHours(totalHours: Int): TrailSpan {
            val days = totalHours / 24
            // For 30 total hours, this gives 1 day and 6 hours.
            val hours = totalHours % 24
            return TrailSpan(days, hours)
        }
    }
}
