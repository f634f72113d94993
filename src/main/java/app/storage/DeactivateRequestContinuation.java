/*
 * Works like the activate state object, but for GeoFenceRequestStorage.deactivate: the label,
 * resumed result and requestId survive a suspension as fields here.
 */
package app.storage;

// Suspend state for GeoFenceRequestStorage.deactivate.
public final class DeactivateRequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final GeoFenceRequestStorage storage;
    public Object result;

    public String requestId;

    public DeactivateRequestContinuation(GeoFenceRequestStorage geoFenceRequestStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = geoFenceRequestStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label marks this call to deactivate as a resume rather than a first
        // entry.
        this.label |= Integer.MIN_VALUE;
        return this.storage.deactivate(null, this);
    }
}
