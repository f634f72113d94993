/*
 * Holds getActiveLocalDeviceId's place while it is suspended: the value it resumes with and the
 * step in label.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of LocalLocationStorage.getActiveLocalDeviceId.
public final class GetActiveLocalDeviceIdContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final LocalLocationStorage repository;

    public GetActiveLocalDeviceIdContinuation(LocalLocationStorage localLocationStorage, ContinuationImpl continuation) {
        super(continuation);
        this.repository = localLocationStorage;
    }

    /**
     * Re-enters getActiveLocalDeviceId with this object; the sign bit set on label marks the call
     * as a resumption, not a fresh call.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.getActiveLocalDeviceId(this);
    }
}
