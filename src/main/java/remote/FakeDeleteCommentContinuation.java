/*
 * State for a suspended FakeApiService.deleteComment call; invokeSuspend records the resumed
 * value, flags the label and calls deleteComment again with this continuation.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeDeleteCommentContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    /**
     * name and service are not assigned within this class.
     */
    public String name;
    public Object result;
    public FakeApiService service;

    public FakeDeleteCommentContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.deleteComment(null, this);
    }
}
