/*
 * Holds the paused state of LoginActivity.completeAuth so it can resume later. The fields keep the
 * activity, the auth data and the device details across a suspension. invokeSuspend re-enters
 * completeAuth with this same object.
 */
package app.auth;

import com.calvivan.xopoz.LoginActivity;
import com.calvivan.xopoz.model.AuthData;
import com.calvivan.xopoz.model.DeviceDetails;
import continuations.ContinuationImpl;

public final class AuthContinuation extends ContinuationImpl {
    public LoginActivity savedActivity;
    public AuthData authData;
    public DeviceDetails deviceDetails;
    public Object result;
    public int label;
    public final LoginActivity activity;

    public AuthContinuation(LoginActivity loginActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.activity = loginActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Keeps the low bits of label and sets only the sign bit, so the stored state number
        // survives the resume with a flag added beside it.
        this.label |= Integer.MIN_VALUE;
        return LoginActivity.completeAuth(this.activity, null, this);
    }
}
