/*
 * Resumable state for FakeApiService.changePassword, keeping name and token strings alongside the
 * service; invokeSuspend stores the result and re-invokes changePassword with this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeChangePasswordContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public String name;
    public Object result;
    public FakeApiService service;
    public String token;

    public FakeChangePasswordContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.changePassword(null, null, this);
    }
}
