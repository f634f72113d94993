/*
 * Holds initTrailCache's place while it is suspended; savedState, savedIndex, savedTimestamp and
 * savedStorage keep its locals, so work such as a loop can continue where it paused.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalLocationStorage.initTrailCache.
public final class InitTrailCacheContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object savedState;
    public int savedIndex;
    public long savedTimestamp;
    public LocalLocationStorage savedStorage;
    public final LocalLocationStorage storage;

    public InitTrailCacheContinuation(LocalLocationStorage localLocationStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = localLocationStorage;
    }

    /**
     * Re-enters initTrailCache with this object; the sign bit set on label marks the call as a
     * resumption.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.initTrailCache(this);
    }
}
