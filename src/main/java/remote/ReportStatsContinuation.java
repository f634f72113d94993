/*
 * Continuation for ApiClient.reportStats; on resume it records the value, flags the label and
 * calls reportStats again with a null argument and this object.
 */
package remote;

import e3.c_2;

public final class ReportStatsContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    public Object result;

    public ReportStatsContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.reportStats(null, this);
    }
}
