/*
 * Holds the paused state of LoginActivity.continueLogin, with savedValue kept across a suspension.
 * On resume it stores the result, sets label's sign bit and calls continueLogin again with this
 * same object.
 */
package app.auth;

import com.calvivan.xopoz.LoginActivity;
import continuations.ContinuationImpl;

public final class LoginContinuation extends ContinuationImpl {
    public Object savedValue;
    public Object result;
    public int label;
    public final LoginActivity activity;

    public LoginContinuation(LoginActivity loginActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.activity = loginActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.activity.continueLogin(this);
    }
}
