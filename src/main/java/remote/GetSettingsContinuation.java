/*
 * Continuation for ApiClient.getSettings; on resume it records the value, flags the label and
 * re-enters getSettings with this object.
 */
package remote;

import e3.c_2;

public final class GetSettingsContinuation extends c_2 {
    /**
     * Not assigned within this class.
     */
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public Object result;

    public GetSettingsContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.getSettings(this);
    }
}
