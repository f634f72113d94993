/*
 * Holds resume state for FakeApiService.addComment: a FakeApiService, a String and an
 * AddCommentRequest in L$0 to L$2, plus the last result and a label. invokeSuspend re-enters
 * addComment with null arguments and itself.
 */
package app.remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.AddCommentRequest;

public final class AddCommentContinuation extends e3.c_2 {
    public FakeApiService L$0;
    public String L$1;
    public AddCommentRequest L$2;
    public final FakeApiService apiService;

    public AddCommentContinuation(FakeApiService $receiver, e3.c_2 $fallback) {
        super($fallback);
        this.apiService = $receiver;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) throws Exception {
        this.result = $result;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, so a label of 1 becomes 0x80000001
        // and its low bits are kept.
        this.label |= Integer.MIN_VALUE;
        return this.apiService.addComment(null, null, this);
    }
}
