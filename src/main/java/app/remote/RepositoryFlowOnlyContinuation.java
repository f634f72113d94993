package app.remote;

public final class RepositoryFlowOnlyContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;
  public F2.c_2 savedFlow;

  public RepositoryFlowOnlyContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) throws Exception {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // The value fetchTicket returns, including a suspension marker, goes back to the caller of
    // invokeSuspend uninspected.
    return this.repository.fetchTicket(null, this);
  }
}
