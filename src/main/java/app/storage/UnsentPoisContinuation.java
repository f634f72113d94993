/*
 * Carries the paused state of PoiRepository.getUnsentPois. Each resumption stores the incoming
 * value and hands this object back to getUnsentPois.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UnsentPoisContinuation extends ContinuationImpl {
    public Object result;
    public final PoiRepository owner;
    public PoiRepository source;
    public int label;

    public UnsentPoisContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resumption in the sign bit; the lower bits still hold the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getUnsentPois(this);
    }
}
