/*
 * Keeps state for a suspended ApiClient.authenticate call across suspension; invokeSuspend saves
 * the resumed value, flags the label and calls authenticate again with this object.
 */
package remote;

import e3.c_2;

public final class AuthenticateContinuation extends c_2 {
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public Object result;
    public ApiClient previousHelper;

    public AuthenticateContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.authenticate(null, this);
    }
}
