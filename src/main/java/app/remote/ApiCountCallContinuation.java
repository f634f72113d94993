package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiCountCallContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;

  public ApiCountCallContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getCurrentUser takes only the continuation, so nothing besides result and label carries
    // state in this object.
    return this.api.getCurrentUser(this);
  }
}
