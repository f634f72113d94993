/*
 * Holds a circle, meaning center coordinates and a radius in meters, and formats it as text.
 */
package com.calvivan.xopoz.model

import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class GeoZone(
    val latitude: Double,
    val longitude: Double,
    val radius: Int  // meters
) {
    /** Human-readable summary of the zone. */
    fun toLabel(): String {
        // Locale.US forces dot decimals, so 1.5, 2.25, 50 gives "1.50000, 2.25000 (r=50m)".
        return String.format(Locale.US, "%.5f, %.5f (r=%dm)", latitude, longitude, radius)
    }
}
