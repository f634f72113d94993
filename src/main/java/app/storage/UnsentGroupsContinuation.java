/*
 * Carries the paused state of PoiRepository.getUnsentGroups. Each resumption stores the incoming
 * value, flags label and hands this object back to getUnsentGroups.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UnsentGroupsContinuation extends ContinuationImpl {
    public Object result;
    public final PoiRepository owner;
    public PoiRepository source;
    public int label;

    public UnsentGroupsContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resumption in the sign bit; the lower bits still hold the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getUnsentGroups(this);
    }
}
