package app.remote;

public final class RepositoryCountOnlyContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;

  public RepositoryCountOnlyContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // No saved fields exist, so result and label are the only state kept across suspension.
    return this.repository.getCurrentUser(this);
  }
}
