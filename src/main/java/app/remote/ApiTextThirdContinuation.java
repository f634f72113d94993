package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiTextThirdContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public String savedText;
  public FakeApiService savedApi;

  public ApiTextThirdContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getDeviceCount receives null for its argument; saved text and api remain on this object for
    // later.
    return this.api.getDeviceCount(null, this);
  }
}
