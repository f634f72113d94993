package app.remote;

public final class RepositoryFlowSixthContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;
  public F2.c_2 savedFlow;

  public RepositoryFlowSixthContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) throws Exception {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getUnreadCount takes just the continuation; any checked exception it raises propagates
    // through invokeSuspend.
    return this.repository.getUnreadCount(this);
  }
}
