/*
 * Keeps the suspended state of GpsEngine.pushPendingPositionsToTeams between resumptions: the
 * list, the collected ArrayList, a saved value, counters and label. invokeSuspend re-enters that
 * method with this same frame.
 */
package app.location;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListContinuation extends ContinuationImpl {
    public final GpsEngine gpsEngine;
    public Object result;
    public List items;
    public ArrayList collected;
    public Object savedValue;
    public int label;
    public int total;
    public int index;

    public ListContinuation(GpsEngine engine, ContinuationImpl completion) {
        super(completion);
        this.gpsEngine = engine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while keeping its lower bits, then calls back in with this
        // frame.
        this.label |= Integer.MIN_VALUE;
        return this.gpsEngine.pushPendingPositionsToTeams(this);
    }

}
