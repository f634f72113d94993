/*
 * Keeps the suspended state of GpsEngine.checkNetwork, holding a saved engine and the label.
 * invokeSuspend stores the resumed value and re-enters checkNetwork with this frame.
 */
package app.location;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendFirstContinuation extends ContinuationImpl {
    public final GpsEngine gpsEngine;
    public Object result;
    public GpsEngine savedEngine;
    public int label;

    public SuspendFirstContinuation(GpsEngine engine, ContinuationImpl completion) {
        super(completion);
        this.gpsEngine = engine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and keeps its lower bits before re-entering.
        this.label |= Integer.MIN_VALUE;
        return this.gpsEngine.checkNetwork(this);
    }

}
