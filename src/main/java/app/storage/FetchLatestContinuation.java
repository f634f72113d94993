/*
 * Carries the paused state of PositionRepository.fetchLatest. Each resumption records the value it
 * was resumed with and hands this object back to fetchLatest.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchLatestContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PositionRepository owner;

    public FetchLatestContinuation(PositionRepository positionRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = positionRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resumption in the sign bit; the lower bits still hold the resume point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchLatest(this);
    }
}
