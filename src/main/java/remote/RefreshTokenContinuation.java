/*
 * Holds state for a suspended ApiClient.refreshToken call; on resume it stores the value, flags
 * the label and calls refreshToken again with this object as its only argument.
 */
package remote;

import e3.c_2;

public final class RefreshTokenContinuation extends c_2 {
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public Object result;

    public RefreshTokenContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.refreshToken(this);
    }
}
