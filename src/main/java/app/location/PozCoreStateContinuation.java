/*
 * Keeps the suspended state of GpsEngine.processLocationUpdate2 across resumptions, including a
 * saved engine, a PozCore, a byte, an index and the label. invokeSuspend re-enters that method
 * with this frame.
 */
package app.location;

import com.calvivan.xopoz.model.PozCore;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PozCoreStateContinuation extends ContinuationImpl {
    public final GpsEngine gpsEngine;
    public GpsEngine savedEngine;
    public PozCore pozCore;
    public Object result;
    public byte savedByte;
    public int label;
    public int index;

    public PozCoreStateContinuation(GpsEngine engine, ContinuationImpl completion) {
        super(completion);
        this.gpsEngine = engine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while keeping its lower bits, then calls back with null as
        // the first argument.
        this.label |= Integer.MIN_VALUE;
        return this.gpsEngine.processLocationUpdate2(null, this);
    }

}
