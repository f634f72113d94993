package app.storage;

// Suspend state for DeviceStatsRepo.recordCrash.
public final class ExportFormatDialog extends e3.c_2 {
    public int label;
    /**
     * pending and state carry values across suspensions of recordCrash; label's top bit is set on
     * each resume.
     */
    public Object pending;
    public D3.a_2 state;

    public final DeviceStatsRepo repository;
    public Object result;

    public ExportFormatDialog(DeviceStatsRepo deviceStatsRepo, e3.c_2 completion) {
        super(completion);
        this.repository = deviceStatsRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.recordCrash(this);
    }
}
