/*
 * Holds getUnpushedPositions' place while it is suspended, with the LocalLocationStorage kept both
 * as savedStorage and as the receiver.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalLocationStorage.getUnpushedPositions.
public final class GetUnpushedPositionsContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public LocalLocationStorage savedStorage;
    public final LocalLocationStorage storage;

    public GetUnpushedPositionsContinuation(LocalLocationStorage localLocationStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = localLocationStorage;
    }

    /**
     * Re-enters getUnpushedPositions with this object; the sign bit set on label marks the call as
     * a resumption.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.getUnpushedPositions(this);
    }
}
