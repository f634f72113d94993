/*
 * State for a suspended ApiClient.login call, with a name string and a second ApiClient reference;
 * invokeSuspend saves the value and re-enters login with this object.
 */
package remote;

import e3.c_2;

public final class LoginContinuation extends c_2 {
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public String name;
    public Object result;
    public ApiClient otherHelper;

    public LoginContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.login(null, null, this);
    }
}
