/*
 * Holds a RemoteApiService, an F2.c_2 value, the last result and a label for
 * RemoteApiService.deleteTicket; invokeSuspend records the result, sets the label's sign bit and
 * re-enters deleteTicket with a null id and itself.
 */
package app.remote;

public final class ApiRepositoryContinuation extends e3.c_2 {
    public RemoteApiService L$0;
    public F2.c_2 L$1;
    public final RemoteApiService apiService;

    public ApiRepositoryContinuation(RemoteApiService $receiver, e3.c_2 $fallback) {
        super($fallback);
        this.apiService = $receiver;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) throws Exception {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.apiService.deleteTicket((String) null, this);
    }
}
