/*
 * Continuation object for PointsFragment.findFolderForPoint. It stores the resumed value in
 * result, sets the top bit of label and calls the function again with this object and null as its
 * middle argument.
 */
package app.points.coroutines;

import com.calvivan.xopoz.ui.points.PointsFragment;

import continuation.SuspendContinuation;

public final class PointsFetchContinuation extends SuspendContinuation {
    public String name;

    public Object result;
    public int label;

    public final PointsFragment owner;

    public PointsFetchContinuation(
           PointsFragment owner,
            SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= 0x80000000;
        return PointsFragment.findFolderForPoint(owner, null,
                this);
    }
}
