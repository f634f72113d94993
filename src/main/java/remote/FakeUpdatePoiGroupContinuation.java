/*
 * Continuation for FakeApiService.updatePoiGroup holding a PoiGroup; invokeSuspend stores the
 * resumed value and re-invokes updatePoiGroup with a null argument and this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.PoiGroup;
import e3.c_2;

public final class FakeUpdatePoiGroupContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    /**
     * poiGroup and service are not assigned within this class.
     */
    public PoiGroup poiGroup;
    public Object result;
    public FakeApiService service;

    public FakeUpdatePoiGroupContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.updatePoiGroup(null, this);
    }
}
