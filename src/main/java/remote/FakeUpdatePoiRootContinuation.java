/*
 * Holds state for a suspended FakeApiService.updatePoiRoot call, with a PoiRoot field; each resume
 * saves the value and calls updatePoiRoot again with this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.PoiRoot;
import e3.c_2;

public final class FakeUpdatePoiRootContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public PoiRoot poiRoot;
    public Object result;
    public FakeApiService service;

    public FakeUpdatePoiRootContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.updatePoiRoot(null, this);
    }
}
