package app.remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.PoiGroup;

public final class ApiPoiGroupCallContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  /**
   * savedPoiGroup and savedApi are never read here; only code holding this continuation can use
   * them.
   */
  public PoiGroup savedPoiGroup;
  public FakeApiService savedApi;

  public ApiPoiGroupCallContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    return this.api.addPoiGroup(null, this);
  }
}
