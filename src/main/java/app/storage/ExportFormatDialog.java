/*
 * Carries DeviceStatsRepo.recordCrash across a suspension; besides label and result it keeps a
 * Mutex in state and an object in pending, so both remain reachable after the resume.
 */
package app.storage;

// Suspend state for DeviceStatsRepo.recordCrash.
public final class ExportFormatDialog extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object pending;
    public kotlinx.coroutines.sync.Mutex state;

    public final DeviceStatsRepo repository;
    public Object result;

    public ExportFormatDialog(DeviceStatsRepo deviceStatsRepo, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = deviceStatsRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Resume flag: label's sign bit, set before recordCrash runs again.
        this.label |= Integer.MIN_VALUE;
        return this.repository.recordCrash(this);
    }
}
