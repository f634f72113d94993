/*
 * Holds insertPosition's place while it is suspended; position and savedFlag keep its two
 * arguments and savedState a local across the pause.
 */
package app.storage;

import com.calvivan.xopoz.model.PozCore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalLocationStorage.insertPosition.
public final class InsertPositionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object savedState;
    public boolean savedFlag;
    public PozCore position;
    public final LocalLocationStorage storage;

    public InsertPositionContinuation(LocalLocationStorage localLocationStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = localLocationStorage;
    }

    /**
     * Re-enters insertPosition with this object; the sign bit set on label marks the call as a
     * resumption, so the kept arguments are used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.insertPosition(null, false, this);
    }
}
