/*
 * MsgSecStorage.markAsSent keeps the secId it is handling on this object, with the label and
 * resumed result, so the id is kept through a suspension.
 */
package app.storage;

// Suspend state for MsgSecStorage.markAsSent.
public final class MarkAsSentContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public String secId;
    public int label;

    public final MsgSecStorage storage;

    public MarkAsSentContinuation(MsgSecStorage messagesStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = messagesStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks label so markAsSent knows it is resuming.
        this.label |= Integer.MIN_VALUE;
        return this.storage.markAsSent(null, this);
    }
}
