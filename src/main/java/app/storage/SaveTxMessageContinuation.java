/*
 * Same layout as the receive-side object, for MsgSecStorage.saveTxMessage: the MsgSec in spill0,
 * the label and the resumed result survive a suspension.
 */
package app.storage;

import com.calvivan.xopoz.model.MsgSec;

// Suspend state for MsgSecStorage.saveTxMessage.
public final class SaveTxMessageContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final MsgSecStorage storage;
    public Object result;
    public MsgSec spill0;

    public SaveTxMessageContinuation(MsgSecStorage messagesStorage, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.storage = messagesStorage;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Label's sign bit marks the re-entry into saveTxMessage as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.storage.saveTxMessage(null, this);
    }
}
