/*
 * State for a suspended FakeApiService.removeDevice call; invokeSuspend saves the incoming value,
 * flags the label and calls removeDevice again with this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeRemoveDeviceContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    /**
     * Not assigned within this class.
     */
    public String name;
    public Object result;

    public FakeRemoveDeviceContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.removeDevice(null, this);
    }
}
