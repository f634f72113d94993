/*
 * Holds syncDifferential's place while it is suspended; savedMutex keeps the kotlinx Mutex it
 * works under, along with the device list and the last-sync value.
 */
package app.storage;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of SyncRepository.syncDifferential.
public final class SyncDifferentialContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object savedDevices;
    public Object savedLastSync;
    public Mutex savedMutex;
    public SyncRepository savedCache;
    public final SyncRepository cache;

    public SyncDifferentialContinuation(SyncRepository teamDeviceCache, ContinuationImpl continuation) {
        super(continuation);
        this.cache = teamDeviceCache;
    }

    /**
     * Re-enters syncDifferential with this object; the sign bit set on label marks the call as a
     * resumption, so the kept fields are used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.cache.syncDifferential(null, null, this);
    }
}
