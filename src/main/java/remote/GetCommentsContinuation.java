/*
 * State for ApiClient.getComments across suspension; invokeSuspend records the incoming value and
 * calls getComments again with a null argument and this continuation.
 */
package remote;

import e3.c_2;

public final class GetCommentsContinuation extends c_2 {
    /**
     * Not assigned within this class.
     */
    public F2.c_2 callback;
    public final ApiClient owner;
    public int label;
    public Object result;

    public GetCommentsContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.getComments(null, this);
    }
}
