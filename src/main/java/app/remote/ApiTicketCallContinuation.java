package app.remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.SupportTicket;

public final class ApiTicketCallContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final FakeApiService api;
  public SupportTicket savedTicket;
  public FakeApiService savedApi;

  public ApiTicketCallContinuation(FakeApiService api, e3.c_2 completion) {
    super(completion);
    this.api = api;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // createTicket runs with a null ticket argument; savedTicket is kept on this object, not
    // passed in here.
    return this.api.createTicket(null, this);
  }
}
