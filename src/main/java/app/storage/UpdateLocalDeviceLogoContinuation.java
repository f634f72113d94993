/*
 * SyncRepository.updateLocalDeviceLogo keeps the deviceId, its label and the resumed result on
 * this object across a suspension.
 */
package app.storage;

// Suspend state for SyncRepository.updateLocalDeviceLogo.
public final class UpdateLocalDeviceLogoContinuation extends e3.c_2 {
    public int label;

    public final SyncRepository repository;
    public String deviceId;
    public Object result;

    public UpdateLocalDeviceLogoContinuation(SyncRepository syncRepository, e3.c_2 completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Label's sign bit marks the call back into updateLocalDeviceLogo as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.repository.updateLocalDeviceLogo(null, this);
    }
}
