/*
 * Comparator over Comparable values in natural or reversed order, with two shared instances that
 * reversed swaps between.
 */
package app.util.compare;

import java.util.Comparator;

import m3.Intrinsics;

public final class NaturalOrderComparator implements Comparator {
    public static final NaturalOrderComparator ASCENDING = new NaturalOrderComparator(0);
    public static final NaturalOrderComparator DESCENDING = new NaturalOrderComparator(1);
    // 0 compares in natural order, any other value in reverse order.
    public final int order;

    public NaturalOrderComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(Object o, Object o1) {
        // Both arguments are cast to Comparable, so other types fail with ClassCastException. The
        // reverse branch swaps operands: DESCENDING.compare(1, 2) evaluates 2.compareTo(1), which
        // is positive, so 2 sorts first.
        switch (this.order) {
            case 0: {
                Comparable a = (Comparable) o;
                Comparable b = (Comparable) o1;
                Intrinsics.checkNotNullParameter("a", a);
                Intrinsics.checkNotNullParameter("b", b);
                return a.compareTo(b);
            }
            default: {
                Comparable a = (Comparable) o;
                Comparable b = (Comparable) o1;
                Intrinsics.checkNotNullParameter("a", a);
                Intrinsics.checkNotNullParameter("b", b);
                return b.compareTo(a);
            }
        }
    }

    @Override
    public final Comparator reversed() {
        // Returns the opposite shared instance rather than wrapping this one; any order other than
        // 0 counts as descending and flips to ASCENDING.
        switch (this.order) {
            case 0:
                return DESCENDING;
            default:
                return ASCENDING;
        }
    }
}
