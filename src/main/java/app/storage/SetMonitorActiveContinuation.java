/*
 * GeoFenceMonitorStorage.setMonitorActive keeps the monitorId and the active flag here, with label
 * and resumed result, so both values are at hand after it resumes.
 */
package app.storage;

// Suspend state for GeoFenceMonitorStorage.setMonitorActive.
public final class SetMonitorActiveContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public boolean active;
    public String monitorId;
    public int label;

    public final GeoFenceMonitorStorage storage;
    public Object result;

    public SetMonitorActiveContinuation(GeoFenceMonitorStorage geoFenceMonitorStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = geoFenceMonitorStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label tells setMonitorActive it is resuming.
        this.label |= Integer.MIN_VALUE;
        return this.storage.setMonitorActive(null, false, this);
    }
}
