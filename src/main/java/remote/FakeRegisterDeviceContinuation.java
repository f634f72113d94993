/*
 * Continuation for FakeApiService.registerDevice holding a DeviceDetails field; when resumed it
 * records the value and re-invokes registerDevice, passing null details and this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.DeviceDetails;
import e3.c_2;

public final class FakeRegisterDeviceContinuation extends c_2 {
    public final FakeApiService owner;
    /**
     * deviceDetails and service are not assigned within this class.
     */
    public DeviceDetails deviceDetails;
    public int label;
    public Object result;
    public FakeApiService service;

    public FakeRegisterDeviceContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.registerDevice(null, this);
    }
}
