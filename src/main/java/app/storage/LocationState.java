package app.storage;

// Suspend state for SyncRepository.loadDevicesWithPositionsSince.
public final class LocationState extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final SyncRepository repository;
    public Object result;

    public LocationState(SyncRepository syncRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Keeps the resumed value, sets label's top bit, then re-enters
        // loadDevicesWithPositionsSince with this state.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.loadDevicesWithPositionsSince(null, this);
    }
}
