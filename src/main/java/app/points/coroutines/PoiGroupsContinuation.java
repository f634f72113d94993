/*
 * Continuation object for PointsFragment.mergeDuplicatePoints. The public fields give that
 * function storage slots for an outer iterator over groups, an inner iterator over points, and
 * counters. invokeSuspend stores the resumed value, marks label and calls the function again with
 * this object.
 */
package app.points.coroutines;

import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.model.PoiGroup;
import com.calvivan.xopoz.ui.points.PointsFragment;

import continuation.SuspendContinuation;

import java.util.Iterator;

public final class PoiGroupsContinuation extends SuspendContinuation {
    public PointsFragment fragment;

    public Object result;

    public Iterator<?> iterator;
    public PoiGroup group;
    public Iterator<?> poiIterator;
    public Poi poi;
    public int count;
    public int groupIndex;
    public int poiIndex;
    public Object result2;
    public int label;

    public final PointsFragment owner;

    public PoiGroupsContinuation(PointsFragment owner, SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Resumed values go to result2 here, not to result.
        this.result2 = $result;
        // Sets only the top bit of label; the lower bits are kept for the function to read.
        this.label |= 0x80000000;
        return PointsFragment.mergeDuplicatePoints(owner, null, this);
    }
}
