/*
 * Continuation state for ApiClient.deleteComment: invokeSuspend saves the resumed value and calls
 * deleteComment again, passing this object as the continuation.
 */
package remote;

import e3.c_2;

public final class DeleteCommentContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    public Object result;

    public DeleteCommentContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.deleteComment(null, this);
    }
}
