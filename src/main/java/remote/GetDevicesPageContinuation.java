/*
 * Continuation for ApiClient.getDevicesPage; when resumed it saves the value, flags the label and
 * re-invokes getDevicesPage with this object.
 */
package remote;

import e3.c_2;

public final class GetDevicesPageContinuation extends c_2 {
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public Object result;

    public GetDevicesPageContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        // The two int arguments are 0 and the two reference arguments are null.
        return this.owner.getDevicesPage(0, 0, null, null, this);
    }
}
