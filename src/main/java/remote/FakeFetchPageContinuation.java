/*
 * State for a suspended FakeApiService.fetchPage call, with an int offset; invokeSuspend saves the
 * result and calls fetchPage again, passing 0 and this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeFetchPageContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    /**
     * Not assigned within this class.
     */
    public int offset;
    public Object result;
    public FakeApiService service;

    public FakeFetchPageContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchPage(0, this);
    }
}
