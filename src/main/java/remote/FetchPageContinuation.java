/*
 * Continuation for ApiClient.fetchPage; invokeSuspend saves the resumed value and calls fetchPage
 * again, passing 0 and this object.
 */
package remote;

import e3.c_2;

public final class FetchPageContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    public Object result;

    public FetchPageContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchPage(0, this);
    }
}
