/*
 * Continuation for FakeApiService.getProfile; invokeSuspend records the resumed value, flags the
 * label and calls getProfile with this object as its only argument.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeGetProfileContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public Object result;
    /**
     * Not assigned within this class.
     */
    public FakeApiService service;

    public FakeGetProfileContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.getProfile(this);
    }
}
