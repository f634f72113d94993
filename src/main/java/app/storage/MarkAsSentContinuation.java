package app.storage;

// Suspend state for MsgSecStorage.markAsSent.
public final class MarkAsSentContinuation extends e3.c_2 {
    public Object result;
    /**
     * secId survives the suspension; on resume label's top bit is set and markAsSent is
     * re-entered.
     */
    public String secId;
    public int label;

    public final MsgSecStorage storage;

    public MarkAsSentContinuation(MsgSecStorage messagesStorage, e3.c_2 completion) {
        super(completion);
        this.storage = messagesStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.storage.markAsSent(null, this);
    }
}
