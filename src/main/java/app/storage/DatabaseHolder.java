/*
 * DeviceStatsRepo.recordForegroundMillis keeps its progress here across suspensions: label,
 * resumed result, and spill0, spill1 and spill2, which hold values kept past the resume.
 */
package app.storage;

// Suspend state for DeviceStatsRepo.recordForegroundMillis.
public final class DatabaseHolder extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public int spill2;

    public final DeviceStatsRepo repository;
    public Object result;
    public Object spill1;
    public Object spill0;

    public DatabaseHolder(DeviceStatsRepo deviceStatsRepo, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = deviceStatsRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the resume through label's sign bit before re-entering recordForegroundMillis.
        this.label |= Integer.MIN_VALUE;
        return this.repository.recordForegroundMillis(0L, this);
    }
}
