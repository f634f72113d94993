/*
 * Iterates ints from first to last by step, returning each value once and ending after the value
 * equal to last. nextInt returns the primitive int, and next() boxes it for the Iterator
 * interface.
 */
package app.ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntRangeIterator implements Iterator, KMappedMarker {
    public final int finalElement;
    public boolean hasNext;
    public int next;
    public final int step;

    public IntRangeIterator(final int first, final int last, final int step) {
        this.step = step;
        this.finalElement = last;
        boolean hasNext = true;
        if (step > 0) {
            if (first > last) {
                hasNext = false;
            }
            this.hasNext = hasNext;
        } else {
            if (first < last) {
                hasNext = false;
            }
            this.hasNext = hasNext;
        }
        // An empty iterator starts at last, so the first call lands in the final-element branch
        // and throws.
        this.next = (this.hasNext ? first : last);
    }


    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(this.nextInt());
    }

    public final int nextInt() {
        final int next = this.next;
        // Equality, not ordering, ends iteration: first 3, last 1, step -1 yields 3, 2, 1 and
        // clears hasNext on 1.
        if (next == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next += this.step;
        }
        return next;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
