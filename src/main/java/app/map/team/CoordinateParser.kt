package app.map.team

import app.core.ParsedCoordinates

/**
 * Reads typed or pasted coordinates (the map's location search): decimal degrees with '.' or ','
 * as the decimal separator, latitude -90..90 and longitude -180..180.
 */
object CoordinateParser {
    /** The number in [text] (spaces around it ignored, ',' read as '.'), or null. */
    @JvmStatic
    fun parseNumber(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() }

    @JvmStatic
    fun parse(latText: String, lonText: String): ParsedCoordinates {
        val lat = parseNumber(latText) ?: return ParsedCoordinates(0.0, 0.0, false, "Invalid latitude: $latText")
        val lon = parseNumber(lonText) ?: return ParsedCoordinates(lat, 0.0, false, "Invalid longitude: $lonText")
        if (lat < -90.0 || lat > 90.0) return ParsedCoordinates(lat, lon, false, "Latitude must be between -90 and 90")
        if (lon < -180.0 || lon > 180.0) return ParsedCoordinates(lat, lon, false, "Longitude must be between -180 and 180")
        return ParsedCoordinates(lat, lon, true, "")
    }
}
