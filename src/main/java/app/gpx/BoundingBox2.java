/*
 * Immutable latitude/longitude rectangle whose four bounds are stored exactly as passed, with no
 * ordering check, and whose equals, hashCode and toString cover all four.
 */
package app.gpx;

public final class BoundingBox2 {

    public final double minLat;
    public final double maxLat;
    public final double minLon;
    public final double maxLon;

    public BoundingBox2(final double minLat, final double maxLat, final double minLon, final double maxLon) {
        this.minLat = minLat;
        this.maxLat = maxLat;
        this.minLon = minLon;
        this.maxLon = maxLon;
    }

    @java.lang.Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof BoundingBox2)) return false;
        final BoundingBox2 that = (BoundingBox2) other;




        // Double.compare rather than == makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which
        // matches Double.hashCode, so equal boxes always hash alike.
        if (java.lang.Double.compare(this.minLat, that.minLat) != 0) return false;
        if (java.lang.Double.compare(this.maxLat, that.maxLat) != 0) return false;
        if (java.lang.Double.compare(this.minLon, that.minLon) != 0) return false;
        return java.lang.Double.compare(this.maxLon, that.maxLon) == 0;
    }

    @java.lang.Override
    public int hashCode() {
        // Folds the bounds in field order with the usual 31 multiplier; with every bound 0.0, each
        // Double.hashCode is 0 and the result is 0.
        int result = java.lang.Double.hashCode(this.minLat);
        result = 31 * result + java.lang.Double.hashCode(this.maxLat);
        result = 31 * result + java.lang.Double.hashCode(this.minLon);
        result = 31 * result + java.lang.Double.hashCode(this.maxLon);
        return result;
    }

    @java.lang.Override
    public String toString() {
        // The label reads BoundingBox without the 2, so searches of log output should use that
        // text rather than the class name.
        final StringBuilder builder = new StringBuilder();
        builder.append("BoundingBox(minLat=");
        builder.append(this.minLat);
        builder.append(", maxLat=");
        builder.append(this.maxLat);
        builder.append(", minLon=");
        builder.append(this.minLon);
        builder.append(", maxLon=");
        builder.append(this.maxLon);
        builder.append(')');
        return builder.toString();
    }

}
