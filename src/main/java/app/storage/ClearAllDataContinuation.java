/*
 * Holds clearAllData's place while it is suspended, with the StorageHub kept both as savedStorage
 * and as the receiver.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of StorageHub.clearAllData.
public final class ClearAllDataContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public StorageHub savedStorage;
    public final StorageHub storage;

    public ClearAllDataContinuation(StorageHub storageHub, ContinuationImpl continuation) {
        super(continuation);
        this.storage = storageHub;
    }

    /**
     * Re-enters clearAllData with this object; the sign bit set on label marks the call as a
     * resumption.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.clearAllData(this);
    }
}
