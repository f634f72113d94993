/*
 * Holds what GeoFenceRequestStorage.activate still needs after a suspension: its label, the
 * resumed result and the requestId, all kept as fields on this object.
 */
package app.storage;

// Suspend state for GeoFenceRequestStorage.activate.
public final class ActivateRequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final GeoFenceRequestStorage storage;
    public Object result;

    public String requestId;

    public ActivateRequestContinuation(GeoFenceRequestStorage geoFenceRequestStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = geoFenceRequestStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks label as a resume before activate is re-entered with this state.
        this.label |= Integer.MIN_VALUE;
        return this.storage.activate(null, this);
    }
}
