/*
 * MsgSecStorage.getMessageCount suspends with this object, which holds nothing beyond the label
 * and the value delivered on resume.
 */
package app.storage;

// Suspend state for MsgSecStorage.getMessageCount.
public final class GetMessageCountContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final MsgSecStorage storage;
    public Object result;

    public GetMessageCountContinuation(MsgSecStorage messagesStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = messagesStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit in label marks the resume before getMessageCount runs again.
        this.label |= Integer.MIN_VALUE;
        return this.storage.getMessageCount(this);
    }
}
