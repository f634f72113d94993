/*
 * Carries the paused state of PositionRepository.syncPositions, with two saved strings. On
 * resumption it records the value and calls syncPositions with this object as the third argument
 * and null for the other five.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncPositionsContinuation extends ContinuationImpl {
    public Object result;
    public String firstText;
    public String secondText;
    public int label;
    public final PositionRepository owner;

    public SyncPositionsContinuation(PositionRepository positionRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = positionRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resumption in the sign bit without changing the stored resume point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncPositions(null, null, this, null, null, null);
    }
}
