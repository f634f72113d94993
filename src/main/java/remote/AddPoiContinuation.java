/*
 * Holds state for a suspended ApiClient.addPoi call; on resume, invokeSuspend stores the value and
 * re-enters addPoi with this object.
 */
package remote;

import e3.c_2;

public final class AddPoiContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    public Object previousValue;
    public Object result;

    public AddPoiContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        // Stored before re-entry so it is already set when addPoi receives this object.
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.addPoi(null, this);
    }
}
