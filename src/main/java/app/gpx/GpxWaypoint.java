/*
 * One waypoint from a wpt element: required coordinates plus an optional name and description,
 * compared and hashed as a value.
 */
package app.gpx;

import kotlin.jvm.internal.Intrinsics;

public final class GpxWaypoint {

    public final double lat;
    public final double lon;
    /**
     * Null when the wpt has no name child or its trimmed text is empty; otherwise the trimmed text
     * of the last name child.
     */
    public final String name;
    /**
     * Same rule for desc children: null if absent or blank, and otherwise the trimmed text.
     */
    public final String description;

    public GpxWaypoint(final double lat, final double lon, final String name, final String description) {
        this.lat = lat;
        this.lon = lon;
        this.name = name;
        this.description = description;
    }

    @java.lang.Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof GpxWaypoint)) return false;
        final GpxWaypoint that = (GpxWaypoint) other;




        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Double.hashCode.
        if (java.lang.Double.compare(this.lat, that.lat) != 0) return false;
        if (java.lang.Double.compare(this.lon, that.lon) != 0) return false;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        return Intrinsics.areEqual(this.description, that.description);
    }

    @java.lang.Override
    public int hashCode() {
        int result = java.lang.Double.hashCode(this.lat);
        result = 31 * result + java.lang.Double.hashCode(this.lon);
        // A null name or description adds 0, consistent with the null-safe compare in equals.
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + (this.description != null ? this.description.hashCode() : 0);
        return result;
    }

    @java.lang.Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GpxWaypoint(lat=");
        builder.append(this.lat);
        builder.append(", lon=");
        builder.append(this.lon);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", description=");
        builder.append(this.description);
        builder.append(')');
        return builder.toString();
    }

}
