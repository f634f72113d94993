/*
 * Holds the suspended state of TrackManagerFragment.createTrack. When resumed, it stores the
 * result, sets the sign bit of label and calls createTrack again with itself, so that method can
 * continue from where it suspended.
 */
package app.trackmanager;

import e3.c_2;

public final class ExportTrackContinuation extends c_2 {
    public TrackManagerFragment exporter;
    public String title;
    public Object result;
    public int label;
    public final TrackManagerFragment viewModel;

    public ExportTrackContinuation(TrackManagerFragment fragment, c_2 continuation) {
        super(continuation);
        this.viewModel = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        return TrackManagerFragment.createTrack(this.viewModel, null, 0, 0L, 0L, this);
    }
}
