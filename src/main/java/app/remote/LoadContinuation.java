/*
 * Stores an F2.c_2 value, the last result and a label for RemoteApiService.addComment;
 * invokeSuspend records the result, sets the label's sign bit and re-enters addComment with null
 * arguments and itself.
 */
package app.remote;

import com.calvivan.xopoz.model.AddCommentRequest;

public final class LoadContinuation extends e3.c_2 {
    public F2.c_2 L$0;
    public final RemoteApiService apiService;

    public LoadContinuation(RemoteApiService $receiver, e3.c_2 $fallback) {
        super($fallback);
        this.apiService = $receiver;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) throws Exception {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.apiService.addComment((String) null, (AddCommentRequest) null, this);
    }
}
