/*
 * One track point as read from a trkpt element: coordinates always present, elevation and
 * timestamp optional, compared and hashed as a value.
 */
package app.gpx;

import kotlin.jvm.internal.Intrinsics;

public final class GpxRawPoint {

    /**
     * Parsed from the lat and lon attributes; readTrkpt drops any point where either one is
     * missing or not a number.
     */
    public final double lat;
    public final double lon;
    public final Double altitude;       // null hvis <ele> mangler
    public final Long originalTimeMs;   // null hvis <time> mangler eller kunne ikke parses

    /**
     * Stores values as passed; altitude is also null when the ele text is not a number, and
     * originalTimeMs holds Date.getTime milliseconds.
     */
    public GpxRawPoint(final double lat, final double lon, final Double altitude, final Long originalTimeMs) {
        this.lat = lat;
        this.lon = lon;
        this.altitude = altitude;
        this.originalTimeMs = originalTimeMs;
    }

    @java.lang.Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof GpxRawPoint)) return false;
        final GpxRawPoint that = (GpxRawPoint) other;
        if (java.lang.Double.compare(this.lat, that.lat) != 0) return false;
        if (java.lang.Double.compare(this.lon, that.lon) != 0) return false;
        // Boxed fields go through a null-safe compare, so two points that both lack an elevation
        // match on that field.
        if (!Intrinsics.areEqual(this.altitude, that.altitude)) return false;
        return Intrinsics.areEqual(this.originalTimeMs, that.originalTimeMs);
    }

    @java.lang.Override
    public int hashCode() {
        int result = java.lang.Double.hashCode(this.lat);
        result = 31 * result + java.lang.Double.hashCode(this.lon);
        // A null altitude or time contributes 0 to the fold, which keeps hashCode consistent with
        // the null-safe equals.
        result = 31 * result + (this.altitude != null ? this.altitude.hashCode() : 0);
        result = 31 * result + (this.originalTimeMs != null ? this.originalTimeMs.hashCode() : 0);
        return result;
    }

    @java.lang.Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GpxRawPoint(lat=");
        builder.append(this.lat);
        builder.append(", lon=");
        builder.append(this.lon);
        builder.append(", altitude=");
        builder.append(this.altitude);
        builder.append(", originalTimeMs=");
        builder.append(this.originalTimeMs);
        builder.append(')');
        return builder.toString();
    }

}
