/*
 * GeoFenceMonitorStorage.getAllMonitors suspends with this object, which stores only its label and
 * the resumed result.
 */
package app.storage;

// Suspend state for GeoFenceMonitorStorage.getAllMonitors.
public final class SaveServerListener extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final GeoFenceMonitorStorage storage;
    public Object result;

    public SaveServerListener(GeoFenceMonitorStorage geoFenceMonitorStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = geoFenceMonitorStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting label's sign bit flags the call back into getAllMonitors as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.storage.getAllMonitors(this);
    }
}
