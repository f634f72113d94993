/*
 * Holds removeRedundantPositions' place while it is suspended; savedPositions keeps the list being
 * built across the pause.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

// Suspended state of LocalLocationStorage.removeRedundantPositions.
public final class RemoveRedundantPositionsContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public ArrayList savedPositions;
    public final LocalLocationStorage storage;

    public RemoveRedundantPositionsContinuation(LocalLocationStorage localLocationStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = localLocationStorage;
    }

    /**
     * Re-enters removeRedundantPositions with this object; the sign bit set on label marks the
     * call as a resumption, so the kept list is used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.removeRedundantPositions(0L, null, null, this);
    }
}
