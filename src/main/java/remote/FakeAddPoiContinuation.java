/*
 * Continuation for FakeApiService.addPoi, with fields for a Poi and a service reference;
 * invokeSuspend saves the resumed value and calls addPoi again with this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.Poi;
import e3.c_2;

public final class FakeAddPoiContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public Object result;
    /**
     * poi and service are not set within this class.
     */
    public Poi poi;
    public FakeApiService service;

    public FakeAddPoiContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.addPoi(null, this);
    }
}
