package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiTextOnlyContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public String savedText;
  public FakeApiService savedApi;

  public ApiTextOnlyContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) throws Exception {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    return this.api.getAttachment(null, this);
  }
}
