/*
 * Holds state for a suspended FakeApiService.login call, with name and token strings;
 * invokeSuspend saves the resumed value and re-enters login with this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeLoginContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    /**
     * name, service and token are not assigned within this class.
     */
    public String name;
    public Object result;
    public FakeApiService service;
    public String token;

    public FakeLoginContinuation(FakeApiService owner, c_2 continuation) {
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
