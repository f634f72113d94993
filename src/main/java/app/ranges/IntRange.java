/*
 * Closed int range that is compared and hashed by its bounds alone, with all empty ranges treated
 * as one value.
 */
package app.ranges;

public final class IntRange extends IntProgression {
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(final int n, final int n2, final int i) {
        super(n, n2, i);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 5..3 equals EMPTY's 1..0.
            if (!this.isEmpty() || !((IntRange) o).isEmpty()) {
                final IntRange intRange = (IntRange) o;
                if (first != intRange.first || last != intRange.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // All empty ranges return -1 so hashing matches equals. A non-empty range such as 2..4
        // hashes to 2*31+4 = 66.
        if (this.isEmpty()) {
            return -1;
        }
        return this.first * 31 + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        return "" + this.first + ".." + this.last;
    }
}
