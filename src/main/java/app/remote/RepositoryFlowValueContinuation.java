package app.remote;

public final class RepositoryFlowValueContinuation extends e3.c_2 {
  public Object result;
  public int label;
  /**
   * savedFlow is typed Object here, unlike the F2.c_2 fields in the sibling repository
   * continuations.
   */
  public Object savedFlow;
  public final XopozApiClient repository;

  public RepositoryFlowValueContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) throws Exception {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    return this.repository.createTicket(null, this);
  }
}
