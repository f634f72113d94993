package app.remote;

public final class RepositoryFlagValueContinuation extends e3.c_2 {
  public Object result;
  public int label;
  public Object savedValue;
  public final XopozApiClient repository;
  public boolean flag;

  public RepositoryFlagValueContinuation(XopozApiClient repository, e3.c_2 completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // mark the call as resumed from this continuation
    this.label |= Integer.MIN_VALUE;
    return this.repository.getTeamMembers(null, this);
  }
}
