/*
 * Ascending char range with step 1. When first is greater than last, the range is empty and
 * iteration yields nothing.
 */
package app.ranges;

import java.util.Iterator;

import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class CharRangeBase implements Iterable, KMappedMarker {
    public final char first;
    public final char last;
    public final int step;

    public CharRangeBase(char c, char c2) {
        this.first = c;
        // With step 1, the normalized last element equals c2, so last is stored as given.
        this.last = (char) ProgressionUtilKt.getProgressionLastElement(c, c2, 1);
        this.step = 1;
    }

    @Override
    public final Iterator iterator() {
        return new CharRangeIterator(this.first, this.last, this.step);
    }
}
