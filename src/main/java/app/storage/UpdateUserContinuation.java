/*
 * SyncRepository.getCachedDevices keeps a Mutex in state, an object in pending, its label and the
 * resumed result here, so all of them persist through a suspension.
 */
package app.storage;

// Suspend state for SyncRepository.getCachedDevices.
public final class UpdateUserContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object pending;
    public kotlinx.coroutines.sync.Mutex state;

    public final SyncRepository repository;
    public Object result;

    public UpdateUserContinuation(SyncRepository syncRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags this call into getCachedDevices as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getCachedDevices(this);
    }
}
