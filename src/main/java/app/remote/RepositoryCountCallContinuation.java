package app.remote;

public final class RepositoryCountCallContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public final XopozApiClient repository;

  public RepositoryCountCallContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    // getAttachment receives null plus this continuation; its return value, suspended or not,
    // passes straight through.
    return this.repository.getAttachment(null, this);
  }
}
