package app.storage;

// Suspend state for GeoFenceMonitorStorage.setMonitorActive.
public final class SetMonitorActiveContinuation extends e3.c_2 {
    /**
     * active and monitorId survive the suspension; on resume label's top bit is set and
     * setMonitorActive is re-entered.
     */
    public boolean active;
    public String monitorId;
    public int label;

    public final GeoFenceMonitorStorage storage;
    public Object result;

    public SetMonitorActiveContinuation(GeoFenceMonitorStorage geoFenceMonitorStorage, e3.c_2 completion) {
        super(completion);
        this.storage = geoFenceMonitorStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.setMonitorActive(null, false, this);
    }
}
