/*
 * Lets DeviceStatsRepo.loadUnsentStats stop at a suspension point and carry on; label and result
 * are its whole saved state.
 */
package app.storage;

// Suspend state for DeviceStatsRepo.loadUnsentStats.
public final class LoadUnsentStatsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final DeviceStatsRepo repository;
    public Object result;

    public LoadUnsentStatsContinuation(DeviceStatsRepo deviceStatsRepo, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = deviceStatsRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Label's sign bit, set here, marks the re-entry into loadUnsentStats as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.repository.loadUnsentStats(this);
    }
}
