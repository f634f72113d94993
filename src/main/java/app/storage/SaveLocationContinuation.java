/*
 * Holds saveLocation's place while it is suspended; position and savedFlag keep its arguments, and
 * savedStorage keeps the receiver.
 */
package app.storage;

import com.calvivan.xopoz.model.PozCore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalLocationStorage.saveLocation.
public final class SaveLocationContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public boolean savedFlag;
    public PozCore position;
    public LocalLocationStorage savedStorage;
    public final LocalLocationStorage storage;

    public SaveLocationContinuation(LocalLocationStorage localLocationStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = localLocationStorage;
    }

    /**
     * Re-enters saveLocation with this object; the sign bit set on label marks the call as a
     * resumption, so the kept arguments are used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.saveLocation(null, false, this);
    }
}
