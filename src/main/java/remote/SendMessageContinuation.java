/*
 * Holds state for ApiClient.sendMessage, including a cached value; each resume stores the incoming
 * value and calls sendMessage again with this object.
 */
package remote;

import e3.c_2;

public final class SendMessageContinuation extends c_2 {
    /**
     * Not assigned within this class.
     */
    public Object cachedValue;
    public final ApiClient owner;
    public int label;
    public Object result;

    public SendMessageContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.sendMessage(null, this);
    }
}
