/*
 * Keeps the suspended state of GpsEngine.findNearestPoi, namely the resumed value, a PozCore and
 * the label. invokeSuspend re-enters that method with this frame.
 */
package app.location;

import com.calvivan.xopoz.model.PozCore;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PozCoreContinuation extends ContinuationImpl {
    public final GpsEngine gpsEngine;
    public Object result;
    public PozCore pozCore;
    public int label;

    public PozCoreContinuation(GpsEngine engine, ContinuationImpl completion) {
        super(completion);
        this.gpsEngine = engine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while keeping its lower bits; null goes in as the first
        // argument.
        this.label |= Integer.MIN_VALUE;
        return this.gpsEngine.findNearestPoi(null, this);
    }

}
