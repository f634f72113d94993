package app.storage;

// Suspend state for GeoFenceMonitorStorage.getActiveMonitors.
public final class DeleteStylesListener extends e3.c_2 {
    public int label;

    public final GeoFenceMonitorStorage storage;
    public Object result;

    public DeleteStylesListener(GeoFenceMonitorStorage geoFenceMonitorStorage, e3.c_2 completion) {
        super(completion);
        this.storage = geoFenceMonitorStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stores the resumed value and sets label's top bit before re-entering getActiveMonitors
        // with this state.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.getActiveMonitors(this);
    }
}
