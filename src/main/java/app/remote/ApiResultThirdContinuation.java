package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiResultThirdContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public FakeApiService savedApi;

  public ApiResultThirdContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getSettings takes only the continuation; result keeps the value delivered before re-entry.
    return this.api.getSettings(this);
  }
}
