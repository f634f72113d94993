/*
 * GeoFenceMonitorStorage.saveMonitor keeps the GeoFenceEvent, monitorId and zoneName on this
 * object, along with label and resumed result, so those values remain available once the
 * suspension ends.
 */
package app.storage;

import com.calvivan.xopoz.model.GeoFenceEvent;

// Suspend state for GeoFenceMonitorStorage.saveMonitor.
public final class SaveMonitorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public GeoFenceEvent event;
    public String monitorId;
    public String zoneName;
    public int label;

    public final GeoFenceMonitorStorage storage;
    public Object result;

    public SaveMonitorContinuation(GeoFenceMonitorStorage geoFenceMonitorStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = geoFenceMonitorStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set before saveMonitor runs again, marking the call as a resume of this
        // state.
        this.label |= Integer.MIN_VALUE;
        return this.storage.saveMonitor(null, null, null, null, null, this);
    }
}
