/*
 * Walks chars from a start to a final element by a fixed step, stopping once the final element has
 * been returned.
 */
package app.ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class CharRangeIterator implements Iterator, KMappedMarker {
    public final int finalElement;
    public boolean hasNext;
    public int next;
    public final int step;

    public CharRangeIterator(char c, char c2, int i) {
        this.step = i;
        this.finalElement = c2;
        boolean z = true;
        // The iterator is empty when a positive step starts above the end, or when a zero or
        // negative step starts below it.
        if (this.step <= 0 ? Intrinsics.compare(c, c2) < 0 : Intrinsics.compare(c, c2) > 0) {
            z = false;
        }
        this.hasNext = z;
        // An empty iterator starts at the final element, so next() takes the first branch and
        // throws.
        this.next = this.hasNext ? c : c2;
    }


    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }



    @Override
    public final Object next() {
        int i = this.next;
        // Equality ends the walk, so 'a'..'c' yields a, b, c and clears hasNext on c.
        if (i == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next += this.step;
        }
        return (char) i;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
