/*
 * Continuation for ApiClient.updateDevice; invokeSuspend records the resumed value, flags the
 * label and re-enters updateDevice with a null argument and itself.
 */
package remote;

import e3.c_2;

public final class UpdateDeviceContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    public Object result;

    public UpdateDeviceContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateDevice(null, this);
    }
}
