package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiCountOnlyContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;

  public ApiCountOnlyContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getPois takes no argument besides this continuation, so no saved fields are needed here.
    return this.api.getPois(this);
  }
}
