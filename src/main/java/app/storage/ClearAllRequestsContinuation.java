package app.storage;

// Suspend state for GeoFenceRequestStorage.clearAll.
public final class ClearAllRequestsContinuation extends e3.c_2 {
    public int label;

    public final GeoFenceRequestStorage storage;
    public Object result;

    public ClearAllRequestsContinuation(GeoFenceRequestStorage geoFenceRequestStorage, e3.c_2 completion) {
        super(completion);
        this.storage = geoFenceRequestStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stores the resumed value and sets label's top bit before re-entering clearAll with this
        // state.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.clearAll(this);
    }
}
