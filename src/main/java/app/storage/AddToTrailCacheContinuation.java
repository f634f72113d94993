/*
 * Holds addToTrailCache's place while it is suspended: the value it resumes with, the step in
 * label, and the LocalLocationStorage it runs on, both as savedStorage and as the fixed receiver.
 */
package app.storage;

import com.calvivan.xopoz.model.PozCore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalLocationStorage.addToTrailCache.
public final class AddToTrailCacheContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    /**
     * position keeps the argument across suspension for addToTrailCache.
     */
    public PozCore position;
    public LocalLocationStorage savedStorage;
    public final LocalLocationStorage storage;

    public AddToTrailCacheContinuation(LocalLocationStorage localLocationStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = localLocationStorage;
    }

    /**
     * Re-enters addToTrailCache with this object; the sign bit set on label marks the call as a
     * resumption, so it continues from the saved step.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.addToTrailCache(null, this);
    }
}
