package app.remote;

public final class RepositoryCountSecondContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;

  public RepositoryCountSecondContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // heartbeat is called with a null argument; whatever it returns goes back to the resumer
    // unchanged.
    return this.repository.heartbeat(null, this);
  }
}
