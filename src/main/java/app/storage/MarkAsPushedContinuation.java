/*
 * Holds markAsPushed's place while it is suspended; positions keeps the list argument and
 * savedState a local across the pause.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

// Suspended state of LocalLocationStorage.markAsPushed.
public final class MarkAsPushedContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object savedState;
    public List positions;
    public final LocalLocationStorage storage;

    public MarkAsPushedContinuation(LocalLocationStorage localLocationStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = localLocationStorage;
    }

    /**
     * Re-enters markAsPushed with this object; the sign bit set on label marks the call as a
     * resumption, so the kept list is used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.markAsPushed(null, this);
    }
}
