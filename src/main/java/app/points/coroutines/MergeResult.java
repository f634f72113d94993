/*
 * Immutable triple of import counts that compares and hashes by value, so two results with equal
 * counts are equal.
 */
package app.points.coroutines;

public final class MergeResult {
    public final int imported;
    public final int updated;
    public final int skipped;
    public MergeResult(int imported, int updated, int skipped) {
        super();
        this.imported = imported;
        this.updated = updated;
        this.skipped = skipped;
    }
    @Override
    public final boolean equals(final Object other) {
        if (this ==  other) { return true; }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof MergeResult)) { return false; }
        if (imported != ((MergeResult) other).imported) { return false; }
        if (updated != ((MergeResult) other).updated) { return false; }
        return skipped == ((MergeResult) other).skipped;
    }
    @Override
    public final int hashCode() {
        int result = Integer.hashCode(imported);
        result = (result * 31) + Integer.hashCode(updated);
        // Combines the counts with multiplier 31: imported=1, updated=2, skipped=3 gives
        // (1*31+2)*31+3 = 1026.
        return (result * 31) + Integer.hashCode(skipped);
    }
    @Override
    public final String toString() {
        return "MergeResult(imported=" + imported + ", updated=" + updated + ", skipped=" + skipped + ")";
    }
}
