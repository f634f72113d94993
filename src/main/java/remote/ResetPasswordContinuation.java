/*
 * State for a suspended ApiClient.resetPassword call, with name and token strings; invokeSuspend
 * saves the value and re-enters resetPassword with two null arguments and itself.
 */
package remote;

import e3.c_2;

public final class ResetPasswordContinuation extends c_2 {
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    /**
     * Not assigned within this class.
     */
    public String name;
    public Object result;
    public String token;

    public ResetPasswordContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.resetPassword(null, null, this);
    }
}
