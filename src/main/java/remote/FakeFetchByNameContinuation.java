/*
 * Continuation for FakeApiService.fetchByName; when resumed it records the value, flags the label
 * and calls fetchByName again with this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeFetchByNameContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public String name;
    public Object result;
    public FakeApiService service;

    public FakeFetchByNameContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchByName(null, this);
    }
}
