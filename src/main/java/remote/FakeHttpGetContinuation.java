/*
 * Continuation for the static FakeApiService.httpGet; on resume it records the value and calls
 * httpGet with the owning service, a null argument and this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeHttpGetContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public Object result;

    public FakeHttpGetContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        // Static call, so the owner is passed explicitly as the first argument.
        return FakeApiService.httpGet(this.owner, null, this);
    }
}
