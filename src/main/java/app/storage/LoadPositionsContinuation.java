/*
 * Carries the paused state of PositionRepository.loadPositions, including one saved string. On
 * resumption it records the value, flags label and calls loadPositions with null for its first
 * argument and this object as the continuation.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadPositionsContinuation extends ContinuationImpl {
    public String savedText;
    public Object result;
    public int label;
    public final PositionRepository owner;

    public LoadPositionsContinuation(PositionRepository positionRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = positionRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resumption in the sign bit and keeps the resume point in the lower bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadPositions(null, this);
    }
}
