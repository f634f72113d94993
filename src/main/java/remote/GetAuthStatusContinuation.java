/*
 * Holds state for a suspended ApiClient.getAuthStatus call; on resume it stores the value, flags
 * the label and re-enters getAuthStatus with this object as its only argument.
 */
package remote;

import e3.c_2;

public final class GetAuthStatusContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    public Object result;

    public GetAuthStatusContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.getAuthStatus(this);
    }
}
