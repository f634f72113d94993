package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiResultFourthContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public FakeApiService savedApi;

  public ApiResultFourthContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getSupportTickets receives only this continuation; its return, suspension marker or value,
    // passes straight back.
    return this.api.getSupportTickets(this);
  }
}
