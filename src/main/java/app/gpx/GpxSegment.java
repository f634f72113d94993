/*
 * Wraps the points of one trkseg element in document order, with equality and hash delegated to
 * the list.
 */
package app.gpx;

import java.util.ArrayList;

public final class GpxSegment {

    /**
     * Held by reference, so equals and hashCode follow the list's current contents; a segment may
     * hold zero points.
     */
    public final ArrayList<GpxRawPoint> points;

    public GpxSegment(final ArrayList<GpxRawPoint> points) {
        this.points = points;
    }

    @java.lang.Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof GpxSegment)) return false;
        final GpxSegment that = (GpxSegment) other;
        return this.points.equals(that.points);
    }

    @java.lang.Override
    public int hashCode() {
        return this.points.hashCode();
    }

    @java.lang.Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GpxSegment(points=");
        builder.append(this.points);
        builder.append(')');
        return builder.toString();
    }

}
