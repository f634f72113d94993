package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiCountValueContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;

  public ApiCountValueContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getUnreadCount takes only this continuation, so result and label carry all its state.
    return this.api.getUnreadCount(this);
  }
}
