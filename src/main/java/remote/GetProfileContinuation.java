/*
 * Holds state for a suspended ApiClient.getProfile call; invokeSuspend stores the resumed value
 * and calls getProfile again with this object as its sole argument.
 */
package remote;

import e3.c_2;

public final class GetProfileContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    public Object result;

    public GetProfileContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.getProfile(this);
    }
}
