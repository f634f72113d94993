/*
 * Carries the paused state of PoiRepository.getAllPois. invokeSuspend stores the incoming result,
 * flags label and calls getAllPois again with this object as its continuation.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AllPoisContinuation extends ContinuationImpl {
    public Object result;
    public final PoiRepository owner;
    public PoiRepository source;
    public int label;

    public AllPoisContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resumption in the sign bit without changing the stored resume point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getAllPois(this);
    }
}
