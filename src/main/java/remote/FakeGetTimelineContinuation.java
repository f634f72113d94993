/*
 * State for FakeApiService.getTimeline, keeping a DateTime and a service reference; invokeSuspend
 * saves the value and calls getTimeline again with a null argument and this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.DateTime;
import e3.c_2;

public final class FakeGetTimelineContinuation extends c_2 {
    public final FakeApiService owner;
    public DateTime date;
    public int label;
    public Object result;
    public FakeApiService service;

    public FakeGetTimelineContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.getTimeline(null, this);
    }
}
