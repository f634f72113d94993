/*
 * Holds clearSession's place while it is suspended, with the StorageHub kept both as savedStorage
 * and as the receiver.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of StorageHub.clearSession.
public final class ClearSessionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public StorageHub savedStorage;
    public final StorageHub storage;

    public ClearSessionContinuation(StorageHub storageHub, ContinuationImpl continuation) {
        super(continuation);
        this.storage = storageHub;
    }

    /**
     * Re-enters clearSession with this object; the sign bit set on label marks the call as a
     * resumption.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.clearSession(this);
    }
}
