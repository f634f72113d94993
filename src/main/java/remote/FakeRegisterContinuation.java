/*
 * Resumable state for FakeApiService.register, including a Credentials field; invokeSuspend stores
 * the value, flags the label and calls register again with null credentials and itself.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.Credentials;
import e3.c_2;

public final class FakeRegisterContinuation extends c_2 {
    public final FakeApiService owner;
    public Credentials credentials;
    public int label;
    public Object result;
    public FakeApiService service;

    public FakeRegisterContinuation(FakeApiService owner, c_2 continuation) {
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
