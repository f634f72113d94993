/*
 * Holds the suspended state of populateEvents, meaning the fragment, event list, iterator, last
 * result and label, so that function can stop and resume across suspension points.
 */
package app.events;

import com.calvivan.xopoz.ui.events.EventViewerFragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Continuation state for {@link EventViewerFragment#populateEvents}.
 */
public final class EventViewerContinuation extends e3.c_2 {

    public EventViewerFragment fragment;
    public ArrayList events;
    public Iterator iterator;
    public Object result;
    public int label;
    public final EventViewerFragment outerFragment;

    public EventViewerContinuation(EventViewerFragment outerFragment, e3.c_2 completion) {
        super(completion);
        this.outerFragment = outerFragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while leaving its lower bits unchanged, then re-enters
        // populateEvents with this object, which carries the saved fields and result.
        this.label |= Integer.MIN_VALUE;
        return EventViewerFragment.populateEvents(outerFragment, null, this);
    }
}
