/*
 * Continuation object for PointsFragment.displayPointsByFolder. It stores the resumed value, sets
 * the top bit of label and calls that function again with this object. The fragment and layout
 * fields are slots for that function's own use.
 */
package app.points.coroutines;

import android.widget.LinearLayout;

import com.calvivan.xopoz.ui.points.PointsFragment;

import continuation.SuspendContinuation;

public final class PointsLoadContinuation extends SuspendContinuation {
    public PointsFragment fragment;
    public LinearLayout layout;

    public Object result;
    public int label;

    public final PointsFragment owner;

    public PointsLoadContinuation(
           PointsFragment owner,
            SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= 0x80000000;
        return PointsFragment.displayPointsByFolder(owner,
                this);
    }
}
