/*
 * Holds the suspended state of FakeApiService.getDevicesPage, with page number, page size, name
 * and token fields; on resume it stores the value and re-enters getDevicesPage with this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeGetDevicesPageContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public String name;
    public Object result;
    public int pageNumber;
    public int pageSize;
    public FakeApiService service;
    public String token;

    public FakeGetDevicesPageContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        // The two int arguments are 0 and the two reference arguments are null.
        return this.owner.getDevicesPage(0, 0, null, null, this);
    }
}
