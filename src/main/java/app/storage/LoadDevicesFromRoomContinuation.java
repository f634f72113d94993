/*
 * SyncRepository.loadDevicesFromRoom resumes through this object, which keeps its label and the
 * value it resumes with.
 */
package app.storage;

// Suspend state for SyncRepository.loadDevicesFromRoom.
public final class LoadDevicesFromRoomContinuation extends e3.c_2 {
    public int label;

    public final SyncRepository repository;
    public Object result;

    public LoadDevicesFromRoomContinuation(SyncRepository syncRepository, e3.c_2 completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label marks the resume before loadDevicesFromRoom is called again.
        this.label |= Integer.MIN_VALUE;
        return this.repository.loadDevicesFromRoom(this);
    }
}
