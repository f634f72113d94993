/*
 * DeviceStatsRepo.recordTimeToLock saves its label, resumed result, a tag string and a pending
 * object here while suspended.
 */
package app.storage;

// Suspend state for DeviceStatsRepo.recordTimeToLock.
public final class MapFragmentBinding extends e3.c_2 {
    public int label;

    public final DeviceStatsRepo repository;
    public Object pending;
    public String tag;
    public Object result;

    public MapFragmentBinding(DeviceStatsRepo deviceStatsRepo, e3.c_2 completion) {
        super(completion);
        this.repository = deviceStatsRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the resume before recordTimeToLock runs again.
        this.label |= Integer.MIN_VALUE;
        return this.repository.recordTimeToLock(this);
    }
}
