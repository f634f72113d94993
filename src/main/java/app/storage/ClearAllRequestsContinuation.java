/*
 * Keeps the label and resumed result for GeoFenceRequestStorage.clearAll, which takes only the
 * continuation; this object keeps no other fields.
 */
package app.storage;

// Suspend state for GeoFenceRequestStorage.clearAll.
public final class ClearAllRequestsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final GeoFenceRequestStorage storage;
    public Object result;

    public ClearAllRequestsContinuation(GeoFenceRequestStorage geoFenceRequestStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = geoFenceRequestStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label flags the re-entry as a resume of this state.
        this.label |= Integer.MIN_VALUE;
        return this.storage.clearAll(this);
    }
}
