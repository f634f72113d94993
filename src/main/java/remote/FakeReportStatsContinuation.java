/*
 * Holds state for FakeApiService.reportStats across suspension; on resume it stores the value and
 * re-enters reportStats with a null argument and this continuation.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeReportStatsContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public Object result;

    public FakeReportStatsContinuation(FakeApiService owner, c_2 continuation) {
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
