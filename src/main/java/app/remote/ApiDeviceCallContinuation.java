package app.remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.DeviceDetails;

public final class ApiDeviceCallContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public DeviceDetails savedDetails;
  public FakeApiService savedApi;

  public ApiDeviceCallContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) throws Exception {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    return this.api.heartbeat(null, this);
  }
}
