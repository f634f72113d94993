/*
 * Continuation for ApiClient.register, keeping a previous result and a second ApiClient reference;
 * invokeSuspend records the value and re-invokes register with null and this object.
 */
package remote;

import e3.c_2;

public final class RegisterContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    /**
     * Not assigned within this class.
     */
    public Object previousResult;
    public Object result;
    public ApiClient otherHelper;

    public RegisterContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.register(null, this);
    }
}
