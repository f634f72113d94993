/*
 * Carries a suspended ApiClient.changePassword call; invokeSuspend records the incoming value and
 * re-invokes changePassword with two null arguments and this object.
 */
package remote;

import e3.c_2;

public final class ChangePasswordContinuation extends c_2 {
    /**
     * Within this class only result and label are assigned; flag and callback are never set here.
     */
    public boolean flag;
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public Object result;

    public ChangePasswordContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.changePassword(null, null, this);
    }
}
