/*
 * Keeps MsgSecStorage.getUnackedRxMessages resumable: its label and resumed result are the only
 * fields beyond the storage reference.
 */
package app.storage;

// Suspend state for MsgSecStorage.getUnackedRxMessages.
public final class GetUnackedRxMessagesContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final MsgSecStorage storage;
    public Object result;

    public GetUnackedRxMessagesContinuation(MsgSecStorage messagesStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = messagesStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label flags the call back into getUnackedRxMessages as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.storage.getUnackedRxMessages(this);
    }
}
