package app.storage;

// Suspend state for SyncRepository.getCachedDevices.
public final class UpdateUserContinuation extends e3.c_2 {
    public int label;
    /**
     * pending and state carry values across suspensions of getCachedDevices; label's top bit is
     * set on each resume.
     */
    public Object pending;
    public D3.d_2 state;

    public final SyncRepository repository;
    public Object result;

    public UpdateUserContinuation(SyncRepository syncRepository, e3.c_2 completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.getCachedDevices(this);
    }
}
