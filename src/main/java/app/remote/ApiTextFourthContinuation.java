package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class ApiTextFourthContinuation extends e3.c_2 {
   public Object result;
   public int label;
   public final FakeApiService api;
   public String savedText;
   public FakeApiService savedApi;

   public ApiTextFourthContinuation(FakeApiService api, e3.c_2 completion) {
      super(completion);
      this.api = api;
   }

   @Override
   public final Object invokeSuspend(Object result) throws Exception {
      this.result = result;
      // mark the call as resumed from this continuation
      this.label |= Integer.MIN_VALUE;
      // getComments gets a null argument; savedText and savedApi remain set, and checked
      // exceptions propagate unchanged.
      return this.api.getComments(null, this);
   }
}
