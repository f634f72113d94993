package app.storage;

// Suspend state for GeoFenceMonitorStorage.deleteMonitor.
public final class StyleItemClickListener extends e3.c_2 {
    public int label;

    public final GeoFenceMonitorStorage storage;
    public Object result;

    /**
     * monitorId survives the suspension; on resume label's top bit is set and deleteMonitor is
     * re-entered.
     */
    public String monitorId;

    public StyleItemClickListener(GeoFenceMonitorStorage geoFenceMonitorStorage, e3.c_2 completion) {
        super(completion);
        this.storage = geoFenceMonitorStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.deleteMonitor(null, this);
    }
}
