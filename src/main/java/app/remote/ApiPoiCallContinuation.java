package app.remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.Poi;

public final class ApiPoiCallContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public String savedText;
  public FakeApiService savedApi;
  public Poi savedPoi;

  public ApiPoiCallContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // updatePoi gets null for both arguments and this continuation last; its return value is
    // passed through unchanged.
    return this.api.updatePoi(null, null, this);
  }
}
