/*
 * State for a suspended ApiClient.updatePoiGroup call, with a cached value and a flag; on resume
 * it saves the value and calls updatePoiGroup again with this object.
 */
package remote;

import e3.c_2;

public final class UpdatePoiGroupContinuation extends c_2 {
    /**
     * cachedValue and flag are not assigned within this class.
     */
    public Object cachedValue;
    public final ApiClient owner;
    public boolean flag;
    public int label;
    public Object result;

    public UpdatePoiGroupContinuation(ApiClient owner, c_2 continuation) {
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
