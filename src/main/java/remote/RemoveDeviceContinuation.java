/*
 * Holds state for a suspended ApiClient.removeDevice call; invokeSuspend stores the resumed value
 * and re-enters removeDevice with a null argument and this continuation.
 */
package remote;

import e3.c_2;

public final class RemoveDeviceContinuation extends c_2 {
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public Object result;
    /**
     * Not assigned within this class.
     */
    public ApiClient otherHelper;

    public RemoveDeviceContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.removeDevice(null, this);
    }
}
