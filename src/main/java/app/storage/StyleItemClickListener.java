/*
 * GeoFenceMonitorStorage.deleteMonitor keeps the monitorId, its label and the resumed result here,
 * so the id is still at hand after a suspension.
 */
package app.storage;

// Suspend state for GeoFenceMonitorStorage.deleteMonitor.
public final class StyleItemClickListener extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final GeoFenceMonitorStorage storage;
    public Object result;

    public String monitorId;

    public StyleItemClickListener(GeoFenceMonitorStorage geoFenceMonitorStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = geoFenceMonitorStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set on label so deleteMonitor treats this as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.storage.deleteMonitor(null, this);
    }
}
