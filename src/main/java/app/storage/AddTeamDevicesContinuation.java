/*
 * Holds addTeamDevices' place while it is suspended, keeping the device list and the repository it
 * runs on across the pause.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

// Suspended state of SyncRepository.addTeamDevices.
public final class AddTeamDevicesContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public List savedDevices;
    public SyncRepository savedCache;
    public final SyncRepository cache;

    public AddTeamDevicesContinuation(SyncRepository teamDeviceCache, ContinuationImpl continuation) {
        super(continuation);
        this.cache = teamDeviceCache;
    }

    /**
     * Re-enters addTeamDevices with this object; the sign bit set on label marks the call as a
     * resumption rather than a new call.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.cache.addTeamDevices(null, this);
    }
}
