package app.storage;

// Suspend state for SyncRepository.loadDevicesWithPositionsSince.
public final class LocationState extends e3.c_2 {
    public int label;

    public final SyncRepository repository;
    public Object result;

    public LocationState(SyncRepository syncRepository, e3.c_2 completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Keeps the resumed value, sets label's top bit, then re-enters the static
        // loadDevicesWithPositionsSince with this state.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SyncRepository.loadDevicesWithPositionsSince(this.repository, null, this);
    }
}
