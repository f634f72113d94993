package app.remote;

public final class RepositoryCountThirdContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;

  public RepositoryCountThirdContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getPois needs only the continuation; its result is returned from invokeSuspend as is.
    return this.repository.getPois(this);
  }
}
