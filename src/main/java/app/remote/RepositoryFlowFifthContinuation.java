package app.remote;

public final class RepositoryFlowFifthContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;
  public F2.c_2 savedFlow;

  public RepositoryFlowFifthContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) throws Exception {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // Both getDeviceHistory arguments are null; any checked exception it throws leaves through the
    // throws clause.
    return this.repository.getDeviceHistory(null, null, this);
  }
}
