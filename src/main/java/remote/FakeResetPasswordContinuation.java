/*
 * Continuation for FakeApiService.resetPassword, with name and token strings; invokeSuspend
 * records the value and calls resetPassword again with two null arguments and this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeResetPasswordContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public String name;
    public Object result;
    public FakeApiService service;
    public String token;

    public FakeResetPasswordContinuation(FakeApiService owner, c_2 continuation) {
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
