/*
 * Immutable summary of one import run, holding counts of tracks, of points kept and originally
 * read, and of waypoints, compared and hashed as a value.
 */
package app.gpx;

public final class GpxImportResult {

    /** Number of tracks imported */
    public final int tracksImported;

    /** Total points kept */
    public final int totalPointsKept;

    /** Total original points */
    public final int totalPointsOriginal;

    /** Number of waypoints imported */
    public final int waypointsImported;

    /**
     * Stores the four counts as passed; nothing here enforces a range or ties the kept count to
     * the original count.
     */
    public GpxImportResult(final int tracksImported, final int totalPointsKept, final int totalPointsOriginal, final int waypointsImported) {
        this.tracksImported = tracksImported;
        this.totalPointsKept = totalPointsKept;
        this.totalPointsOriginal = totalPointsOriginal;
        this.waypointsImported = waypointsImported;
    }

    @java.lang.Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof GpxImportResult)) return false;
        final GpxImportResult that = (GpxImportResult) other;
        // Plain int comparison, so two results are equal only when all four counts match.
        if (this.tracksImported != that.tracksImported) return false;
        if (this.totalPointsKept != that.totalPointsKept) return false;
        if (this.totalPointsOriginal != that.totalPointsOriginal) return false;
        return this.waypointsImported == that.waypointsImported;
    }

    @java.lang.Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so the fold is a polynomial in 31; counts (1,
        // 0, 0, 0) give 1·31·31·31 = 29791.
        int result = Integer.hashCode(this.tracksImported);
        result = 31 * result + Integer.hashCode(this.totalPointsKept);
        result = 31 * result + Integer.hashCode(this.totalPointsOriginal);
        result = 31 * result + Integer.hashCode(this.waypointsImported);
        return result;
    }

    @java.lang.Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Renders the four counts in field order, as GpxImportResult(tracksImported=…, …), for log
        // lines.
        builder.append("GpxImportResult(tracksImported=");
        builder.append(this.tracksImported);
        builder.append(", totalPointsKept=");
        builder.append(this.totalPointsKept);
        builder.append(", totalPointsOriginal=");
        builder.append(this.totalPointsOriginal);
        builder.append(", waypointsImported=");
        builder.append(this.waypointsImported);
        builder.append(')');
        return builder.toString();
    }
}
