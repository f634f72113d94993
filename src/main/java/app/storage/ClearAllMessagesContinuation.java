/*
 * Holds clearAllMessages' place while it is suspended: the value it resumes with and the step in
 * label.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of MsgSecStorage.clearAllMessages.
public final class ClearAllMessagesContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MsgSecStorage storage;

    public ClearAllMessagesContinuation(MsgSecStorage msgSecStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = msgSecStorage;
    }

    /**
     * Re-enters clearAllMessages with this object; the sign bit set on label marks the call as a
     * resumption rather than a fresh call.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.clearAllMessages(this);
    }
}
