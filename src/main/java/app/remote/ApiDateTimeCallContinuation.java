package app.remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.DateTime;

public final class ApiDateTimeCallContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public DateTime savedDateTime;
  public FakeApiService savedApi;
  public String savedText;

  public ApiDateTimeCallContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // Both getDeviceHistory arguments are null; savedDateTime, savedText and savedApi keep values
    // across the suspension instead.
    return this.api.getDeviceHistory(null, null, this);
  }
}
