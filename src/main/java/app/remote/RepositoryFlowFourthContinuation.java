package app.remote;

public final class RepositoryFlowFourthContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;
  public F2.c_2 savedFlow;

  public RepositoryFlowFourthContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) throws Exception {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // fetchTeam gets a null argument; savedFlow is neither read nor reset by invokeSuspend.
    return this.repository.fetchTeam(null, this);
  }
}
