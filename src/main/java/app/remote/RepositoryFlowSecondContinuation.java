package app.remote;

public final class RepositoryFlowSecondContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;
  public F2.c_2 savedFlow;
  public XopozApiClient savedRepository;

  public RepositoryFlowSecondContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) throws Exception {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    return this.repository.joinTeam(null, null, this);
  }
}
