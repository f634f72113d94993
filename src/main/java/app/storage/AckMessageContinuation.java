/*
 * Holds ackMessage's place while it is suspended: the value it resumes with, the step in label and
 * the kept message id.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of MsgSecStorage.ackMessage.
public final class AckMessageContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public String savedMessageId;
    public final MsgSecStorage storage;

    public AckMessageContinuation(MsgSecStorage msgSecStorage, ContinuationImpl continuation) {
        super(continuation);
        this.storage = msgSecStorage;
    }

    /**
     * Re-enters ackMessage with this object; the sign bit set on label marks the call as a
     * resumption, not a fresh start.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.ackMessage(null, this);
    }
}
