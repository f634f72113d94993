/*
 * Holds the suspended state of TrackManagerFragment.showCreateTrackDialog. When resumed, it stores
 * the result, sets the sign bit of label and calls that method again with itself so it can
 * continue from its suspension point.
 */
package app.trackmanager;

import e3.c_2;

public final class LoadTracksContinuation extends c_2 {
    public TrackManagerFragment viewModel;
    public Object result;
    public int label;
    public final TrackManagerFragment owner;

    public LoadTracksContinuation(TrackManagerFragment fragment, c_2 continuation) {
        super(continuation);
        this.owner = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        return TrackManagerFragment.showCreateTrackDialog(this.owner, this);
    }
}
