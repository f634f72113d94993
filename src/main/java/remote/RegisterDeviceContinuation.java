/*
 * State for ApiClient.registerDevice across suspension; when resumed it saves the value, flags the
 * label and calls registerDevice again with a null argument and itself.
 */
package remote;

import e3.c_2;

public final class RegisterDeviceContinuation extends c_2 {
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public Object result;

    public RegisterDeviceContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.registerDevice(null, this);
    }
}
