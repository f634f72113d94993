/*
 * Holds what GpxParser.parse extracts from one GPX document: a title, the track segments in
 * document order and the waypoints, with value equality over all three.
 */
package app.gpx;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class GpxParseResult {

    /**
     * Either the first name whose trimmed text is non-empty, as found by the parser, or the
     * fallback name the parser was given.
     */
    public final String trackName;
    public final List<GpxSegment> segments;
    public final List<GpxWaypoint> waypoints;

    public GpxParseResult(final String trackName, final List<GpxSegment> segments, final List<GpxWaypoint> waypoints) {
        this.trackName = trackName;
        this.segments = segments;
        this.waypoints = waypoints;
    }

    @java.lang.Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof GpxParseResult)) return false;
        final GpxParseResult that = (GpxParseResult) other;
        if (!Intrinsics.areEqual(this.trackName, that.trackName)) return false;
        // List equality goes element by element, so it relies on GpxSegment and GpxWaypoint equals
        // and on both lists having the same order.
        if (!this.segments.equals(that.segments)) return false;
        return Intrinsics.areEqual(this.waypoints, that.waypoints);
    }

    @java.lang.Override
    public int hashCode() {
        // Combines the title, segment list and waypoint list hashes with the 31 multiplier, over
        // the same fields that equals compares.
        int result = this.trackName.hashCode();
        result = 31 * result + this.segments.hashCode();
        result = 31 * result + this.waypoints.hashCode();
        return result;
    }

    @java.lang.Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GpxParseResult(trackName=");
        builder.append(this.trackName);
        builder.append(", segments=");
        builder.append(this.segments);
        builder.append(", waypoints=");
        builder.append(this.waypoints);
        builder.append(')');
        return builder.toString();
    }

}
