package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiTextTitleCallContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public String savedText;
  public String savedTitle;
  public FakeApiService savedApi;

  public ApiTextTitleCallContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // Both joinTeam arguments go in as null; any values kept across the suspension live in the
    // saved fields.
    return this.api.joinTeam(null, null, this);
  }
}
