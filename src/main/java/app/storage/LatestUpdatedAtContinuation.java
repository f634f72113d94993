/*
 * Carries the paused state of PoiRepository.getLatestUpdatedAt. Each resumption stores the
 * incoming value and hands this object back to getLatestUpdatedAt.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LatestUpdatedAtContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PoiRepository owner;

    public LatestUpdatedAtContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resumption in the sign bit; the lower bits still hold the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getLatestUpdatedAt(this);
    }
}
