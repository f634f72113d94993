package app.ranges;

import kotlin.jvm.internal.Intrinsics;

public final class CharRange extends CharRangeBase {

    static {
        new CharRange('\u0001', '\0');
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof CharRange) {
            final char first = this.first;
            final char last = this.last;
            if (Intrinsics.compare(first, last) <= 0 || Intrinsics.compare(((CharRange) o).first, ((CharRange) o).last) <= 0) {
                return first == ((CharRange) o).first && last == ((CharRange) o).last;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        final char first = this.first;
        final char last = this.last;
        if (Intrinsics.compare(first, last) <= 0) {
            return (first * '\u001f') + last;
        }
        return -1;
    }

    @Override
    public final String toString() {
        return "" + this.first + ".." + this.last;
    }

    public CharRange(char c, char c1) {
        super(c, c1);
    }
}
